/*
 * Shows grouped names as a vertical list of groups, each a title above a nested RecyclerView that
 * lays the group's names out as a flow of chips. The outer adapter binds one Classify per row and
 * gives the nested list a fresh FlowAdapter over that group's Des entries. Tapping a chip posts a
 * SelectNameEvent with its name on the default EventBus, so the adapter needs no reference to
 * whoever receives it. NameItemDecoration spaces the chips.
 */
package com.fenratia.gkid.ui.user.newest;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.library.flowlayout.FlowLayoutManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class NamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = NamesAdapter.class.getSimpleName();
    private Context context;
    private List<Names.Classify> data;

    public NamesAdapter(Context context, List<Names.Classify> list) {
        this.context = context;
        this.data = list;
    }

    /**
     * Converts dp to pixels using this context's display metrics and drops any fraction. For
     * example, 6 dp at density 2.75 gives 16.5, so 16.
     */
    private int dp2px(float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the title of the group at the given position; a position outside the list throws
     * from List.get.
     */
    public String getTitle(int postion) {
        return data.get(postion).title;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NamesHolder viewHolder = (NamesHolder) holder;
        Names.Classify classify = data.get(position);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        viewHolder.title.setText(classify.title);
        // Holders are reused, and the offsets of every added item decoration add up, so the tag
        // marks a holder whose nested list already has its decoration. Without it, each rebind
        // would widen the spacing again.
        if (viewHolder.itemView.getTag() == null) {
            viewHolder.des.addItemDecoration(new NameItemDecoration());
            viewHolder.itemView.setTag("item");
        }
        // A new layout manager and adapter are set on every bind, so the chips always show the
        // group now bound.
        viewHolder.des.setLayoutManager(layoutManager);
        viewHolder.des.setAdapter(new FlowAdapter(classify.des));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflated into the list, so the group keeps its layout's full width for the names' flow
        return new NamesHolder(LayoutInflater.from(context).inflate(R.layout.layout_names_group, parent, false));
    }

    public class NamesHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private RecyclerView des;

        public NamesHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            des = itemView.findViewById(R.id.des);
        }
    }


    public class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Names.Classify.Des> list;
        private Names.Classify.Des selectDes;

        public FlowAdapter(List<Names.Classify.Des> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyHolder itemHolder = (MyHolder) holder;
            TextView textView = itemHolder.text;
            Names.Classify.Des des = list.get(position);
            textView.setText(des.name);
            // The listener is set on each bind and captures this row's Des, so a reused view
            // reports the name it now shows.
            holder.itemView.setOnClickListener(v -> {
                EventBus.getDefault().post(new SelectNameEvent(des.name));
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MyHolder holder = new MyHolder(View.inflate(context, R.layout.item_name, null));
            return holder;
        }

        public class MyHolder extends RecyclerView.ViewHolder {

            private TextView text;

            public MyHolder(@NonNull View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.tv_name);
            }
        }
    }


    /**
     * Gives every chip 6 dp above and below and 7 dp on each side, so neighbouring chips sit 14 dp
     * apart across and 12 dp apart down. The pixel values are computed once, when the decoration
     * is created.
     */
    public class NameItemDecoration extends RecyclerView.ItemDecoration {

        public int top = dp2px(6);
        public int bottom = dp2px(6);
        public int left = dp2px(7);
        public int right = dp2px(7);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.top = top;
            outRect.left = left;
            outRect.right = right;
            outRect.bottom = bottom;
        }
    }
}
