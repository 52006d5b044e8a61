/*
 * Turns pages of weekly reports into one flat list of month header rows and report rows for a
 * RecyclerView. addData parses each report's start_of_week as year-month-day text and puts a Group
 * row before each report whose month differs from the row before it. It then rebinds everything
 * with notifyDataSetChanged. getItemViewType tells the two kinds apart by whether a row is an
 * Entry, and onCreateViewHolder and onBindViewHolder use that type to pick the layout and the
 * holder cast.
 */
package com.fenratia.gkid.ui.me.report;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.WeeklyReportRsp;
import com.fenratia.gkid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class WeeklyAdapter extends RecyclerView.Adapter {
    private static final String TAG = "WeeklyAdapter";

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ENTRY = 1;

    /**
     * Rows in display order; every Group is followed by at least one Entry of the same month.
     */
    private List<Item> items = new ArrayList<>();

    /**
     * With refresh true the batch replaces the list; otherwise it is appended.
     */
    public void addData( List<WeeklyReportRsp> weeklies, boolean refresh) {
        if (refresh) {
            items.clear();
        }

        List<Item> addition = new ArrayList<>();

        // Continues from the last row already in the list, so a batch that starts in the month the
        // previous batch ended in gets no second Group row.
        String lastMonth = items.isEmpty() ? "-1" : items.get(items.size() - 1).month;

        // On an empty list the marker -1 matches no month, so the first parsed report always opens
        // with a Group row.
        for(int i=0;i<weeklies.size();i++) {
            WeeklyReportRsp weekly = weeklies.get(i);

            // Stops at the first report with a blank or malformed start_of_week. The reports after
            // it in this batch are dropped too, but rows already built are still added.
            if(TextUtils.isEmpty(weekly.getStart_of_week())) {
                break;
            }
            // Expects year-month-day text, trimmed and split on '-'; date[1] keeps the month as
            // written, e.g. "03".
            String date[] = weekly.getStart_of_week().trim().split("-");
            if (date.length!=3) {
                break;
            }

            // Only the month text is compared, so months 03, 03, 02 become Group 03, Entry, Entry,
            // Group 02, Entry.
            if (lastMonth.equals(date[1])){
                Entry entry = new Entry();
                entry.year =  date[0];
                entry.month =  date[1];
                entry.day =  date[2];
                entry.weekly = weekly;

                addition.add(entry);
            } else {
                Group group = new Group();
                group.year =  date[0];
                group.month =  date[1];
                group.day =  date[2];
                lastMonth = date[1];
                addition.add(group);

                Entry entry = new Entry();
                entry.year =  date[0];
                entry.month =  date[1];
                entry.day =  date[2];
                entry.weekly = weekly;

                addition.add(entry);
            }
        }
        items.addAll(addition);
        // Rebinds every row, not just the appended range.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // getItemViewType only yields these two values, so one of the two branches always assigns
        // holder.
        switch (viewType) {
            case TYPE_GROUP:
                View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weekly_group, parent,false);
                holder = new GroupHolder(groupView);
                break;
            case TYPE_ENTRY:
                View entryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weekly_entry, parent,false);
                holder = new EntryHolder(entryView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Item item = items.get(position);
        int viewType = getItemViewType(position);

        switch(viewType) {
            case TYPE_GROUP:
                GroupHolder groupHolder = (GroupHolder)holder;
                groupHolder.yearView.setText(String.format("%s年",item.year));
                // Integer.valueOf drops a leading zero, so month "03" shows as 3月.
                groupHolder.monthView.setText(String.format("%d月",Integer.valueOf(item.month)));
                // Group rows carry no click listener; only report rows open anything.
                groupHolder.itemView.setOnClickListener(null);
                break;
            case TYPE_ENTRY:
                EntryHolder entryHolder = (EntryHolder)holder;
                entryHolder.monthView.setText(DateUtil.getMonthStr(item.month));
                // The same applies to the day: "05" shows as 5.
                entryHolder.dayView.setText(Integer.valueOf(item.day).toString());
                entryHolder.titleView.setText(String.format("第%d周", ((Entry)item).weekly.getWeek_num()));
                // The listener receives the row and the view's context.
                entryHolder.itemView.setOnClickListener(new ItemClickListener(item, context));
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);

        // Any row that is not an Entry is shown as a Group.
        int viewType = TYPE_GROUP;

        if( item instanceof Entry ) {
            viewType = TYPE_ENTRY;
        }

        return viewType;
    }

    /**
     * Holds the parsed parts of start_of_week as text. The private constructors keep row creation
     * inside this adapter.
     */
    public abstract class Item {
        public String year;
        public String month;
        public String day;

        private Item() {}
    }

    public class Group extends Item {
        private Group() {
            super();
        }
    }

    public class Entry extends Item {
        /**
         * The report behind this row; its week number becomes the row's title.
         */
        public WeeklyReportRsp weekly;

        private Entry() {
            super();
        }
    }

    public class GroupHolder extends RecyclerView.ViewHolder {
        public TextView yearView;
        public TextView monthView;

        public GroupHolder(View itemView) {
            super(itemView);
            this.yearView = itemView.findViewById(R.id.tv_year);
            this.monthView = itemView.findViewById(R.id.tv_month);
        }
    }

    public class EntryHolder extends RecyclerView.ViewHolder {
        public TextView monthView;
        public TextView dayView;
        public TextView titleView;

        public EntryHolder(View itemView) {
            super(itemView);
            this.monthView = itemView.findViewById(R.id.tv_month);
            this.dayView = itemView.findViewById(R.id.tv_day);
            this.titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
