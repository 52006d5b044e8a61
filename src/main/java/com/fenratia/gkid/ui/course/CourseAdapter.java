/*
 * Shows a RecyclerView feed of cards, each one of six type strings, drawn with three layouts.
 * updateData fills the list, getItemViewType maps each card's type string to a TYPE_ constant,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and attaches the
 * click handler. The updateStatus overloads change cards in place from course events, matched by
 * schedule_id. Whether a course has been read is kept through CourseStatusHelper under the card's
 * schedule_id; both binding and the click handler read it, and the click handler writes it.
 */
package com.fenratia.gkid.ui.course;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Card;
import com.fenratia.gkid.utils.CourseStatusHelper;
import com.fenratia.gkid.utils.DateUtil;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.IterableUtil;
import com.fenratia.gkid.utils.LogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CourseAdapter";

    /**
     * Called on a row tap for every card type, with the position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Card card);
    }

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each maps to one type string.
     */
    private static final int TYPE_COURSE = 1;
    private static final int TYPE_WEEKLY_REPORT = 2;
    private static final int TYPE_ADD_MONITOR = 3;
    private static final int TYPE_COURSE_TUT = 4;
    private static final int TYPE_PET = 5;
    private static final int TYPE_VIDEO_COURSE = 6;

    private OnItemClickListener listener;
    /**
     * Shared by all three update paths and by binding; it starts empty and is replaced or extended
     * only through updateData.
     */
    private List<Card> data = new ArrayList<>();

    /**
     * The predicate accepts exactly the six type strings that getItemViewType knows. addHead true
     * replaces the current cards, as for a first page or refresh; false appends them after the
     * existing ones. notifyDataSetChanged rebinds every row.
     */
    final void updateData(List<Card> cardInfos, boolean addHead) {
        IterableUtil.filter(cardInfos, card -> {
            String type = card.getType();
            return "course".equals(type)
                    || "vcourse".equals(type)
                    || "weekly_report".equals(type)
                    || "add_monitor".equals(type)
                    || "course_tut".equals(type)
                    || "pet".equals(type);
        });
        if (addHead) data.clear();
        data.addAll(cardInfos);
        notifyDataSetChanged();
    }

    /**
     * Updates only the first card whose schedule_id matches and then stops. No notify call is
     * made, so a row already on screen keeps its old look until it is bound again.
     */
    public void updateStatus(CourseRateEvent courseRateEvent) {
        if (data == null) return;
        for (Card card : data) {
            // The event's schedule_id is the receiver of equals, so it must be non-null; a card
            // with a null schedule_id simply fails to match.
            if (courseRateEvent.schedule_id.equals(card.getSchedule_id())) {
                card.setRate(courseRateEvent.rate);
                return;
            }
        }
    }

    public void updateStatus(CoursePunchEvent coursePunchEvent) {
        if (data == null) return;
        for (Card card : data) {
            if (coursePunchEvent.schedule_id.equals(card.getSchedule_id())) {
                card.setIs_punched(coursePunchEvent.is_punched);
                return;
            }
        }
    }

    /**
     * Replaces the card's homework with a new object that carries only the done flag, which is all
     * onBindViewHolder reads for the homework icon.
     */
    public void updateStatus(CourseHomeworkEvent courseHomeworkEvent) {
        if (data == null) return;
        for (Card card : data) {
            if (courseHomeworkEvent.schedule_id.equals(card.getSchedule_id())) {
                Card.Homework homework = new Card.Homework();
                homework.setIs_done(courseHomeworkEvent.done);
                card.setHomework(homework);
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An unknown type keeps the adapter's default view type, which is 0; onCreateViewHolder
        // has no case for 0 and returns null.
        int result = super.getItemViewType(position);
        Card card = data.get(position);
        switch (card.getType()) {
            case "course":
                result = TYPE_COURSE;
                break;

            case "vcourse":
                result = TYPE_VIDEO_COURSE;
                break;

            case "weekly_report":
                result = TYPE_WEEKLY_REPORT;
                break;

            case "add_monitor":
                result = TYPE_ADD_MONITOR;
                break;

            case "course_tut":
                result = TYPE_COURSE_TUT;
                break;

            case "pet":
                result = TYPE_PET;
                break;

            default:
                LogManager.e(TAG, "getItemViewType() Type not found " + position);
                break;
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_COURSE:
                // Course cards and message cards are measured with the same 0.4f factor; video
                // cards use 0.82f with their own layout.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_reading, parent, false);
                DisplayUtil.reMeasure(view.getContext(), view, 0.4f);
                viewHolder = new CourseViewHolder(view);
                break;

            case TYPE_VIDEO_COURSE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_video, parent, false);
                DisplayUtil.reMeasure(view.getContext(), view, 0.82f);
                viewHolder = new VideoViewHolder(view);
                break;

            // Four card types share the message layout and differ only in the texts and background
            // chosen in onBindViewHolder.
            case TYPE_WEEKLY_REPORT:
            case TYPE_ADD_MONITOR:
            case TYPE_COURSE_TUT:
            case TYPE_PET:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_message, parent, false);
                DisplayUtil.reMeasure(view.getContext(), view, 0.4f);
                viewHolder = new MessageViewHolder(view);
                break;
            default:
                LogManager.e(TAG, "onCreateViewHolder() Type not found " + viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Card card = data.get(position);

        // Every card type shows a date label taken from its notify_time. Calendar.MONTH is
        // zero-based, so March is passed to getMonthStr as 2. The label reads as month string, a
        // dot, the day of the month, a space and the day-of-week string.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(card.getNotify_time());
        String week = String.format(Locale.CHINA, "%s.%d %s", DateUtil.getMonthStr(calendar.get(Calendar.MONTH)), calendar.get(Calendar.DAY_OF_MONTH), DateUtil.getDayOfWeekStr(calendar.get(Calendar.DAY_OF_WEEK)));
        switch (getItemViewType(position)) {

            case TYPE_COURSE:

                CourseViewHolder courseViewHolder = (CourseViewHolder) holder;

                courseViewHolder.week.setText(week);


                // Example: course_type "trial-reading" with level 2 gives the trial-reading string
                // followed by " L2"; any other course type uses the reading string.
                String level = context.getString(getCourseNameResId(card.getCourse_type())) + " L" + card.getLevel();

                courseViewHolder.level.setText(level);

                courseViewHolder.cardTitle.setText(card.getTitle());

                // Holders are recycled, so each optional view is set to VISIBLE or GONE on every
                // bind rather than only when shown.
                courseViewHolder.signInLayout.setVisibility(card.isIs_punched() ? View.VISIBLE : View.GONE);

                courseViewHolder.homeworkIcon.setVisibility(card.getHomework() != null && card.getHomework().isIs_done() ? View.VISIBLE : View.GONE);

                GlideUtils.showSquareRoundImage(courseViewHolder.thumbnail, card.getThumbnail());

                // The (A)/(B) suffix of the title picks the badge. Without a suffix the badge is
                // hidden so a recycled row does not keep another card's badge.
                if (card.getTitle().endsWith("(A)")) {
                    courseViewHolder.subThumbnail.setVisibility(View.VISIBLE);
                    courseViewHolder.subThumbnail.setImageResource(R.mipmap.icn_class_a);
                } else if (card.getTitle().endsWith("(B)")) {
                    courseViewHolder.subThumbnail.setVisibility(View.VISIBLE);
                    courseViewHolder.subThumbnail.setImageResource(R.mipmap.icn_class_b);
                } else {
                    courseViewHolder.subThumbnail.setVisibility(View.GONE);
                }

                final Double rate = card.getRate();
                final boolean isLocked = card.isIs_locked();
                final boolean hasRate = rate != null;
                final boolean isNew = !CourseStatusHelper.isRead(context, card.getSchedule_id());
                // Four exclusive states, checked in this order: locked, rated, unread and read.
                // Each branch sets all three of newIcon, ratingBar and lockedIcon so no earlier
                // state leaks through a recycled holder. Locked also replaces the date label with
                // "Next Lesson". A read course without a rate shows an empty rating bar.
                if (isLocked) {
                    // locked
                    courseViewHolder.newIcon.setVisibility(View.GONE);
                    courseViewHolder.ratingBar.setVisibility(View.GONE);
                    courseViewHolder.lockedIcon.setVisibility(View.VISIBLE);
                    courseViewHolder.week.setText("Next Lesson");
                } else if (hasRate) {
                    // unlocked
                    courseViewHolder.newIcon.setVisibility(View.GONE);
                    courseViewHolder.ratingBar.setVisibility(View.VISIBLE);
                    courseViewHolder.lockedIcon.setVisibility(View.GONE);
                    courseViewHolder.ratingBar.setRating(rate.floatValue());
                } else {
                    if (isNew) {
                        // new
                        courseViewHolder.newIcon.setVisibility(View.VISIBLE);
                        courseViewHolder.ratingBar.setVisibility(View.GONE);
                        courseViewHolder.lockedIcon.setVisibility(View.GONE);
                    } else {
                        // read
                        courseViewHolder.newIcon.setVisibility(View.GONE);
                        courseViewHolder.ratingBar.setVisibility(View.VISIBLE);
                        courseViewHolder.lockedIcon.setVisibility(View.GONE);
                        courseViewHolder.ratingBar.setRating(0f);
                    }
                }

                break;

            case TYPE_VIDEO_COURSE:
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                videoViewHolder.week.setText(week);
                videoViewHolder.level.setText(card.getTeacher_column());
                GlideUtils.showCircleImage(videoViewHolder.avatar, card.getTeacher_avatar());
                // The image is center-cropped first and then given 10dp rounded corners; the
                // placeholder shows while it loads.
                Glide.with(context)
                        .load(card.getThumbnail())
                        .placeholder(R.mipmap.img_readingwithcover)
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(
                                DisplayUtil.dp2px(context, 10), 0))))
                        .into(videoViewHolder.thumbnail);
                // Example: teacher name "Anna" gives "Reading with Anna".
                videoViewHolder.tip.setText(String.format("Reading with %s", card.getTeacher_name()));
                videoViewHolder.title.setText(card.getTitle());
                break;

            // Weekly report cards use their own message string; the other three message cards
            // share text_card_title_message.
            case TYPE_WEEKLY_REPORT:

                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;

                messageViewHolder.week.setText(week);
                messageViewHolder.message.setText(R.string.text_card_title_zhoubao);

                messageViewHolder.cardTitle.setText(R.string.text_card_week_report);
                GlideUtils.showRoundImage(messageViewHolder.background, R.mipmap.pic_zhoubao, DisplayUtil.dp2px(context, 12));
                break;

            case TYPE_ADD_MONITOR:

                messageViewHolder = (MessageViewHolder) holder;

                messageViewHolder.week.setText(week);
                messageViewHolder.message.setText(R.string.text_card_title_message);

                messageViewHolder.cardTitle.setText(R.string.text_card_add_monitor);
                GlideUtils.showRoundImage(messageViewHolder.background, R.mipmap.pic_teacher_wechat, DisplayUtil.dp2px(context, 12));
                break;

            case TYPE_COURSE_TUT:
                messageViewHolder = (MessageViewHolder) holder;

                messageViewHolder.week.setText(week);
                messageViewHolder.message.setText(R.string.text_card_title_message);

                messageViewHolder.cardTitle.setText(R.string.text_card_course_tut);
                GlideUtils.showRoundImage(messageViewHolder.background, R.mipmap.pic_how_to_learn, DisplayUtil.dp2px(context, 12));
                break;

            case TYPE_PET:
                messageViewHolder = (MessageViewHolder) holder;

                messageViewHolder.week.setText(week);
                messageViewHolder.message.setText(R.string.text_card_title_message);

                messageViewHolder.cardTitle.setText(R.string.text_card_pet);
                GlideUtils.showRoundImage(messageViewHolder.background, R.mipmap.pic_about_gilly, DisplayUtil.dp2px(context, 12));
                break;

            default:
                LogManager.e(TAG, "onBindViewHolder()");
                break;
        }

        // The click handler is attached only if a listener is set when the row is bound; a
        // listener set later reaches only rows bound after that.
        if (listener != null) {
            holder.itemView.setOnClickListener(v -> {
                // Read state is looked up at click time, not bind time, so a course opened from
                // another row or screen is not marked again.
                final boolean isCourse = "course".equals(card.getType());
                final boolean isLocked = card.isIs_locked();
                final boolean isNew = !CourseStatusHelper.isRead(context, card.getSchedule_id());

                // An unlocked, unread course is switched to the read look at once and stored as
                // read, without waiting for a rebind. The cast is valid because type "course"
                // always gets a CourseViewHolder.
                if (isCourse && !isLocked && isNew) {
                    CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
                    courseViewHolder.newIcon.setVisibility(View.GONE);
                    courseViewHolder.ratingBar.setVisibility(View.VISIBLE);
                    courseViewHolder.lockedIcon.setVisibility(View.GONE);
                    // A missing rate shows as zero stars, matching the read branch in binding.
                    courseViewHolder.ratingBar.setRating(card.getRate() == null ? 0 : card.getRate().floatValue());
                    CourseStatusHelper.read(context, card.getSchedule_id());
                }

                // Called for every card type, including locked courses; the listener decides what
                // a tap does.
                listener.onItemClick(position, card);
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * "reading", any unknown value and the default case all map to the reading label.
     */
    private int getCourseNameResId(String courseType) {
        int result;
        switch (courseType) {
            case "trial-reading":
                result = R.string.text_trial_reading;
                break;

            case "reading":
            default:
                result = R.string.text_reading;
                break;
        }
        return result;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the course card's views once per holder so each rebind reuses them.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView week;
        TextView level;
        ImageView thumbnail;
        ImageView subThumbnail;
        TextView cardTitle;
        RatingBar ratingBar;
        ImageView homeworkIcon;
        ImageView newIcon;
        ImageView lockedIcon;
        LinearLayout signInLayout;
        CourseViewHolder(View itemView) {
            super(itemView);
            week = itemView.findViewById(R.id.tv_week);
            level = itemView.findViewById(R.id.tv_level);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            subThumbnail = itemView.findViewById(R.id.iv_sub_thumbnail);
            cardTitle = itemView.findViewById(R.id.tv_card_title);
            ratingBar = itemView.findViewById(R.id.rb_card);
            homeworkIcon = itemView.findViewById(R.id.iv_homework);
            newIcon = itemView.findViewById(R.id.iv_new);
            lockedIcon = itemView.findViewById(R.id.iv_locked);
            signInLayout = itemView.findViewById(R.id.ll_sign_in);
        }
    }

    /**
     * Holds the shared views of the four message card types.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView week;
        TextView message;
        TextView cardTitle;
        ImageView background;
        MessageViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_bg);
            week = itemView.findViewById(R.id.tv_week);
            message = itemView.findViewById(R.id.tv_message);
            cardTitle = itemView.findViewById(R.id.tv_card_title);
        }
    }

    /**
     * Holds the video card's views; level here shows the teacher column, not a course level.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView week;
        TextView level;
        ImageView thumbnail;
        ImageView avatar;
        TextView title;
        TextView tip;
        VideoViewHolder(View itemView) {
            super(itemView);
            week = itemView.findViewById(R.id.tv_week);
            level = itemView.findViewById(R.id.tv_level);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            avatar = itemView.findViewById(R.id.iv_avatar);
            tip = itemView.findViewById(R.id.tv_tip);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
