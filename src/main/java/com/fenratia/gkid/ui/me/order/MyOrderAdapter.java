/*
 * Binds each order to a row of the order list and reports taps on the row and on its express and
 * detail buttons to a single OnItemClickListener. The orders list is shared by reference with its
 * creator, which clears and refills it directly and then notifies the adapter. Every row uses one
 * layout and one view type, and Holder caches the row's seven text views.
 */
package com.fenratia.gkid.ui.me.order;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.utils.GkidUtils;

import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.Holder> {
    /**
     * Package-private so that MyOrderActivity can refill it in place. It is the list passed to the
     * constructor, not a copy.
     */
    List<Order> orders;
    private OnItemClickListener listener;

    MyOrderAdapter(List<Order> orders) {
        this.orders = orders;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order,
                parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Order order = orders.get(position);
        Context context = holder.itemView.getContext();

        // Shipment code -2 hides the status text and the express button with INVISIBLE, which
        // keeps their space in the row, and any other code shows them. Both branches set
        // visibility, so a recycled row never keeps the state of its previous order.
        if (order.getShipment_code() == -2) {
            holder.statusView.setVisibility(View.INVISIBLE);
            holder.expressView.setVisibility(View.INVISIBLE);
        } else {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.expressView.setVisibility(View.VISIBLE);
        }

        try {
            // Keeps the first ten characters, the length of a yyyy-MM-dd prefix, and turns dashes
            // into dots. A null or shorter time throws and the exception is printed, so the
            // recycled view keeps whatever date it showed before.
            holder.dateView.setText(order.getUpdated_time().substring(0, "0000-00-00".length()).replace("-", "."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.statusView.setText(order.getShipment_status());
        holder.nameView.setText(context.getString(R.string.text_gkids) + context.getString(getCourseNameResId(order.getCourse_type())));
        holder.periodView.setText(GkidUtils.getPeriod(order.getDuration_in_week()));
        holder.priceView.setText(String.format("支付金额：¥%s", GkidUtils.getPrice2(order.getPrice_paid())));

        // Listeners are attached only if one was set when the row is bound, so rows bound earlier
        // get them only on their next bind. Each lambda captures the position at bind time.
        if (listener != null) {
            holder.itemView.setOnClickListener(view -> {
                listener.onItemClick(position, order);
            });
            holder.expressView.setOnClickListener(view -> {
                listener.onExperssClick(position, order);
            });
            holder.detailView.setOnClickListener(view -> {
                listener.onDetailClick(position, order);
            });
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView statusView;
        TextView nameView;
        TextView periodView;
        TextView priceView;
        TextView expressView;
        TextView detailView;

        Holder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            statusView = itemView.findViewById(R.id.tv_status);
            nameView = itemView.findViewById(R.id.tv_name);
            periodView = itemView.findViewById(R.id.tv_period);
            priceView = itemView.findViewById(R.id.tv_price);
            expressView = itemView.findViewById(R.id.tv_express);
            detailView = itemView.findViewById(R.id.tv_detail);
        }
    }

    /**
     * Callbacks for the three tap targets of a row. Each receives the bound position and order.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Order order);
        void onExperssClick(int position, Order order);
        void onDetailClick(int position, Order order);
    }

    /**
     * Same mapping as in ExpressActivity: unknown types give the reading label, and a null type
     * throws in the string switch.
     */
    private int getCourseNameResId(String type) {
        switch (type) {
            case "trial-reading":
                return R.string.text_trial_reading;
            case "reading":
                return R.string.text_reading;
            default:
                return R.string.text_reading;
        }
    }
}
