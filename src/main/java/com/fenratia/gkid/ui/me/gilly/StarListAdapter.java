/*
 * Holds star history rows in its own list and binds each one to an item showing the date and
 * description plus the signed star change. The activity pushes pages in through addData, which
 * either replaces or extends the list, and the whole list is redrawn after each call.
 */
package com.fenratia.gkid.ui.me.gilly;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.GillyStarHistory;

import java.util.ArrayList;
import java.util.List;

public class StarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "StarListAdapter";
    private List<GillyStarHistory> data = new ArrayList<>();

    /**
     * clearFirst empties the list before the new rows are appended. The rows are copied in, so
     * later changes to the passed list do not show here.
     */
    public void addData(List<GillyStarHistory> list, boolean clearFirst) {
        if (clearFirst) {
            data.clear();
        }

        data.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_star_history, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GillyStarHistory model = data.get(position);
        ViewHolder vh = (ViewHolder)holder;
        // The date prefix takes characters 5 to 9 of created_time and swaps dashes for dots, so a
        // value shaped YYYY-MM-DD... gives MM.DD. An empty or shorter string leaves the prefix
        // empty, and the line then starts with a space.
        String yue = "";
        {
            String created_time = model.created_time;
            if (!TextUtils.isEmpty(created_time) && created_time.length() >= 10) {
                yue = created_time.substring(5, 10);
                yue = yue.replace("-", ".");
            }
        }
        String text = yue + " " + model.type_description;
        vh.title.setText(text);

        // Positive changes get a leading plus and the first colour; zero and negatives use the
        // second colour and print as they are, so 5 shows +5, -3 shows -3 and 0 shows 0.
        int delta = model.star_delta;
        if(delta > 0) {
            vh.subTitle.setText("+" + delta);
            vh.subTitle.setTextColor(0xff00aeff);
        } else {
            vh.subTitle.setText("" + delta);
            vh.subTitle.setTextColor(0xff333333);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_title);
            subTitle = itemView.findViewById(R.id.tv_sub_title);
        }
    }
}
