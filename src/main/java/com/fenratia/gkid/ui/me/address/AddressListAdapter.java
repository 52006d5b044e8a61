/*
 * RecyclerView adapter for the address list that binds each Address to a row and forwards row,
 * edit and delete taps to an ItemClickCallBack. Click listeners are made once per ViewHolder in
 * onCreateViewHolder. They read the Address from the tapped view's tag, which onBindViewHolder
 * sets on every bind, so a recycled row always acts on the address it currently shows. The list is
 * held by reference, and setAddresses and removeAddress don't notify, so callers call
 * notifyDataSetChanged themselves.
 */
package com.fenratia.gkid.ui.me.address;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Address;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    /**
     * Each method receives the Address bound to the tapped view; calls are skipped while no
     * callback is set or the tag is null.
     */
    public interface ItemClickCallBack {
        void onItemClick(Address address);
        void onEditClick(Address address);
        void onDeleteClick(Address address);
    }

    private List<Address> addresses = null;
    private ItemClickCallBack clickCallBack = null;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * Keeps the caller's list itself rather than a copy; null is allowed and counts as zero rows.
     */
    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    /**
     * Removes the first element equal to address through List.remove(Object), so the result
     * depends on Address's equals.
     */
    public void removeAddress(Address address) {
        addresses.remove(address);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The tag is looked up at click time rather than here, because this holder is reused for
        // other positions.
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickCallBack == null) return;

                Address address = (Address) v.getTag();
                if (address != null) {
                    clickCallBack.onItemClick(address);
                }
            }
        });

        viewHolder.iv_edit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickCallBack == null) return;

                Address address = (Address) v.getTag();
                if (address != null) {
                    clickCallBack.onEditClick(address);
                }
            }
        });

        viewHolder.tv_delete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickCallBack == null) return;

                Address address = (Address) v.getTag();
                if (address != null) {
                    clickCallBack.onDeleteClick(address);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Address address = addresses.get(position);

        // The divider is hidden on the first row only: position 0 hides it and position 1 shows
        // it.
        holder.line.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

        holder.rootView.setTag(address);

        holder.tv_name.setText(address.getName());
        holder.tv_phone.setText(address.getPhone());
        // District and street address are joined with one space.
        holder.tv_address.setText(String.format("%s %s",
                address.getDistrict(),
                address.getAddress()));

        holder.iv_edit.setTag(address);

        // Order 0 marks the default address, which is shown with the iv_default icon.
        if (address.getOrder() == 0) {
            holder.iv_default.setVisibility(View.VISIBLE);
        } else {
            holder.iv_default.setVisibility(View.GONE);
        }

        holder.tv_delete.setTag(address);
    }

    @Override
    public int getItemCount() {
        // A null list means no data has been set yet and yields zero rows.
        return addresses == null ? 0 : addresses.size();
    }


    /**
     * Looks up the row views once so binding doesn't search the layout each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public ImageView iv_edit;
        public ImageView iv_default;

        public View line;
        public TextView tv_name;
        public TextView tv_phone;
        public TextView tv_address;
        public TextView tv_delete;

        public ViewHolder(View view) {
            super(view);

            rootView = view;

            iv_edit = view.findViewById(R.id.iv_edit);
            iv_default = view.findViewById(R.id.iv_default);

            line = view.findViewById(R.id.line);
            tv_name = view.findViewById(R.id.tv_name);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_address = view.findViewById(R.id.tv_address);
            tv_delete = view.findViewById(R.id.tv_delete);
        }
    }
}
