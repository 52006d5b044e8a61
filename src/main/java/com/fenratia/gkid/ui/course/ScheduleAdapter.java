/*
 * Builds a flat RecyclerView list of week headers and lesson rows from a list of schedules, and
 * binds each row's status. setItems walks the schedules backwards and cuts them into runs that
 * share a Monday-based week. It then emits one ScheduleGroup per run followed by that run's
 * ScheduleEntry items, and getItemCount, getItemViewType and onBindViewHolder all index that one
 * flat items list. Row type depends only on whether the item is a ScheduleEntry. Binding an entry
 * looks at the next item to style the last row of a week, and wires clicks that mark a lesson read
 * and open its preparation screen.
 */
package com.fenratia.gkid.ui.course;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Schedule;
import com.fenratia.gkid.utils.CourseStatusHelper;
import com.fenratia.gkid.utils.DateUtil;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.widget.SlantedTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ScheduleAdapter";
    /**
     * Flat list in display order: each ScheduleGroup header is directly followed by the entries of
     * its week. setItems rebuilds it in full.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ENTRY = 1;

    /**
     * Replaces the items built from the given schedules; it does not call notifyDataSetChanged, so
     * the caller has to. An empty list leaves items empty. Example with input A(week 10), B(week
     * 10), C(week 11): the backward pass yields groups [C] and [B, A]. The second pass then
     * produces header C, C, header A–B, A, B, so weeks come out in reverse input order while rows
     * inside a week keep input order.
     */
    public void setItems(List<Schedule> schedules) {
        items.clear();
        //以周为单位分组
        Calendar calendar = Calendar.getInstance();
        // With Monday as first day, a Sunday falls in the same WEEK_OF_YEAR as the Monday before
        // it.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        List<List<Schedule>> groupedSchedules = new ArrayList<>();

        List<Schedule> lastGroup = null;
        int lastWeek = -1;
        int last = schedules.size() - 1;
        // Only adjacent schedules are merged. A schedule whose week number differs from the
        // previous one in backward order closes the current group, even if that week shows up
        // again later. The week number is compared without the year.
        for (int i = last; i >= 0; i--) {
            Schedule s = schedules.get(i);
            calendar.setTimeInMillis(s.getScheduled_at());
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            if (lastWeek == week) {
                lastGroup.add(s);
                // The loop ends here, so the open group has to be flushed now or it would never be
                // added.
                if (i == 0) {
                    groupedSchedules.add(lastGroup);
                }
            } else {
                if (lastGroup != null) {
                    groupedSchedules.add(lastGroup);
                }
                lastGroup = new ArrayList<>(5);
                lastGroup.add(s);
                lastWeek = week;
                // Same flush for a last schedule that starts its own one-element group.
                if (i == 0) {
                    groupedSchedules.add(lastGroup);
                }
            }
        }


        //将排课按周转换为条目
        for (List<Schedule> group : groupedSchedules) {
            ScheduleGroup item = new ScheduleGroup();
            items.add(item);
            int pos = 0;
            // The group was filled in reverse, so walking it backwards restores input order: the
            // first schedule in input order sets the header and gets position 0.
            for (int i = group.size() - 1; i >= 0; i--) {
                Schedule s = group.get(i);
                // Level, month name and start date come from this first schedule. MONTH is
                // zero-based, so a date of 4 March gives month 2 for getMonthStr and the text 3.4.
                if (i == group.size() - 1) {
                    item.level = "L" + s.getLevel();
                    calendar.setTime(new Date(s.getScheduled_at()));
                    int month = calendar.get(Calendar.MONTH);
                    item.month = DateUtil.getMonthStr(month);
                    item.dateRange = (month + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH);
                }
                // The last schedule appends the end date. For a one-schedule week both branches
                // run on the same row, giving for example 3.4 ~ 3.4.
                if (i == 0) {
                    calendar.setTime(new Date(s.getScheduled_at()));
                    item.dateRange = item.dateRange + " ~ " + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH);
                }
                ScheduleEntry entry = new ScheduleEntry();
                // Zero-based index within the week; the row shows position + 1.
                entry.position = pos;
                entry.schedule = s;
                items.add(entry);
                pos++;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Maps the two types returned by getItemViewType to their own layouts and holders.
        switch (viewType) {
            case TYPE_GROUP:
                View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_group, parent, false);
                holder = new GroupHolder(groupView);
                break;
            case TYPE_ENTRY:
                View entryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_entry, parent, false);
                holder = new EntryHolder(entryView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
        final Context context = holder.itemView.getContext();
        Item bean = items.get(p);
        int type = getItemViewType(p);
        switch (type) {
            case TYPE_GROUP:
                GroupHolder groupHolder = (GroupHolder) holder;
                ScheduleGroup group = (ScheduleGroup) bean;
                groupHolder.titleView.setText(group.month);
                groupHolder.subTitleView.setText(group.dateRange);
                groupHolder.levelView.setText(group.level);
                break;
            case TYPE_ENTRY:
                EntryHolder entryHolder = (EntryHolder) holder;
                final ScheduleEntry entry = (ScheduleEntry) bean;

                int margin = DisplayUtil.dp2px(context, 6);
                // The last row of a week, either at the end of the list or just before a header,
                // gets the bottom background and a 17dp gap below it; every other row gets a zero
                // bottom margin. Both branches set background and margins because a recycled
                // holder may move between these two cases.
                if (p == items.size() - 1 || getItemViewType(p + 1) == TYPE_GROUP) {
                    holder.itemView.setBackgroundResource(R.drawable.bg_schedule_bottom);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                            holder.itemView.getLayoutParams();
                    params.setMargins(margin, 0, margin, DisplayUtil.dp2px(context, 17));
                    holder.itemView.setLayoutParams(params);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.bg_schedule_entry);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                            holder.itemView.getLayoutParams();
                    params.setMargins(margin, 0, margin, 0);
                    holder.itemView.setLayoutParams(params);
                }

                entryHolder.weekdayView.setText(getStringOfWeekday(entry.schedule.getScheduled_at()));
                entryHolder.titleView.setText(entry.schedule.getName());
                entryHolder.indexView.setText(String.valueOf(entry.position + 1));

                // Status priority is locked, then rated, then unread, then read without rating.
                // For example, a locked lesson that has a rate shows only the lock icon.
                final Double rate = entry.schedule.getRate();
                final boolean locked = "locked".equals(entry.schedule.getStatus());
                final boolean hasRating = rate != null;
                // Read state comes from CourseStatusHelper, keyed by schedule id, not from the
                // Schedule object.
                final boolean isUnread = !CourseStatusHelper.isRead(context, entry.schedule.getId());

                if (locked) {
                    entryHolder.goIcon.setVisibility(View.INVISIBLE);
                    entryHolder.lockedIcon.setVisibility(View.VISIBLE);
                    entryHolder.newBadge.setVisibility(View.GONE);
                    entryHolder.starsBar.setVisibility(View.GONE);
                } else if (hasRating) {
                    entryHolder.goIcon.setVisibility(View.VISIBLE);
                    entryHolder.lockedIcon.setVisibility(View.GONE);
                    entryHolder.newBadge.setVisibility(View.GONE);
                    entryHolder.starsBar.setVisibility(View.VISIBLE);
                    entryHolder.starsBar.setRating(rate.floatValue());
                } else if (isUnread) {
                    entryHolder.goIcon.setVisibility(View.VISIBLE);
                    entryHolder.lockedIcon.setVisibility(View.GONE);
                    entryHolder.newBadge.setVisibility(View.VISIBLE);
                    entryHolder.starsBar.setVisibility(View.GONE);
                } else {
                    entryHolder.goIcon.setVisibility(View.VISIBLE);
                    entryHolder.lockedIcon.setVisibility(View.GONE);
                    entryHolder.newBadge.setVisibility(View.GONE);
                    entryHolder.starsBar.setVisibility(View.VISIBLE);
                    entryHolder.starsBar.setRating(0);
                }

                // Clearing the listener matters because a recycled holder may still carry a
                // listener set for an unlocked row.
                if (locked) {
                    entryHolder.itemView.setOnClickListener(null);
                } else {
                    entryHolder.itemView.setOnClickListener(v -> {
                        // isUnread was captured at bind time, and such a row may also be rated,
                        // which is why rate is null-checked here. The views switch to the read
                        // look at once, and the id is marked read before the lesson opens.
                        if (isUnread) {
                            entryHolder.goIcon.setVisibility(View.VISIBLE);
                            entryHolder.lockedIcon.setVisibility(View.GONE);
                            entryHolder.newBadge.setVisibility(View.GONE);
                            entryHolder.starsBar.setVisibility(View.VISIBLE);
                            entryHolder.starsBar.setRating(rate == null ? 0 : rate.floatValue());
                            CourseStatusHelper.read(context, entry.schedule.getId());
                        }

                        PrepareLessonActivity.launch(context, entry.schedule.getId());
                    });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Item bean = items.get(position);
        if (bean instanceof ScheduleEntry) {
            return TYPE_ENTRY;
        } else {
            return TYPE_GROUP;
        }
    }

    /**
     * Common base so headers and entries can share the single items list.
     */
    abstract class Item {
    }

    class ScheduleGroup extends Item {
        String month;
        String level;
        String dateRange;
    }

    class ScheduleEntry extends Item {
        Schedule schedule;
        int position;
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subTitleView;
        SlantedTextView levelView;

        GroupHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            levelView = itemView.findViewById(R.id.tv_level);
        }
    }

    class EntryHolder extends RecyclerView.ViewHolder {
        TextView weekdayView;
        TextView titleView;
        RatingBar starsBar;
        ImageView newBadge;
        TextView indexView;
        ImageView lockedIcon;
        ImageView goIcon;

        EntryHolder(View itemView) {
            super(itemView);
            weekdayView = itemView.findViewById(R.id.tv_weekday);
            titleView = itemView.findViewById(R.id.tv_title);
            indexView = itemView.findViewById(R.id.tv_index);
            starsBar = itemView.findViewById(R.id.rb_stars);
            newBadge = itemView.findViewById(R.id.iv_new);
            lockedIcon = itemView.findViewById(R.id.iv_locked);
            goIcon = itemView.findViewById(R.id.iv_go);
        }
    }

    private String getStringOfWeekday(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, and the value is passed on
        // unchanged.
        return DateUtil.getDayOfWeekStr(cal.get(Calendar.DAY_OF_WEEK));
    }
}
