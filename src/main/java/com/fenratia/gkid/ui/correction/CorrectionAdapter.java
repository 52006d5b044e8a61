/*
 * Binds a correction conversation to a RecyclerView: voice messages from the teacher or the child,
 * teacher emoji images, or a single placeholder row when the list is absent or empty. The owner
 * supplies the response with setData, the playing row with setPlayPosition and the click target
 * with setClickCallBack; none of these setters notifies the view, so a refresh must follow.
 * onCreateViewHolder picks a layout by the type from getItemViewType and makes voice rows
 * clickable, reporting the row and its item to the callback. onBindViewHolder fills in the name,
 * avatar, comment, time, duration bubble and speaker state. The inner decoration spaces rows in a
 * list that also holds a refresh header and a loading footer.
 */
package com.fenratia.gkid.ui.correction;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.CorrectionRsp;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CorrectionAdapter extends RecyclerView.Adapter<CorrectionAdapter.ViewHolder> {
    private static final String TAG = "CorrectionAdapter";

    /**
     * View types; TYPE_EMPTY is used only for position 0 when there are no items.
     */
    public static final int TYPE_TEACHER = 0;
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_TEACHER_EMOJI = 2;
    public static final int TYPE_EMPTY = 3;

    /**
     * The whole response: the item list plus the monitor whose name and avatar label teacher rows.
     * Null counts as an empty list.
     */
    private CorrectionRsp data = null;

    private ItemClickCallBack clickCallBack;
    /**
     * Row whose voice is playing; -1, or any value outside the list, means none, and
     * getPlayCorrection then returns null.
     */
    private int playPosition = -1;

    /**
     * 获取数据
     */
    public static CorrectionRsp getAdapterData(CorrectionAdapter correctionRsp) {
        // Used by the click listener in onCreateViewHolder, so a click sees the data set at click
        // time, not at view creation.
        return correctionRsp.data;
    }

    /**
     * 获取点击用接口
     */
    public static ItemClickCallBack getAdapterClickCallBack(CorrectionAdapter correctionRsp) {
        return correctionRsp.clickCallBack;
    }

    /**
     * 获取列表条数
     */
    public static int getAdapterListCount(CorrectionAdapter correctionRsp) {
        return correctionRsp.getListCount();
    }


    /**
     * 获取列表条数
     */
    private int getListCount() {
        // Counts 0 when either the response or its list is null, which getItemCount turns into one
        // placeholder row.
        if (data != null && data.getCorrection_list() != null) {
            return data.getCorrection_list().size();
        }
        return 0;
    }

    /**
     * 显示时间
     */
    private void showTime(ViewHolder holder, Date date) {
        // A new formatter on each call, in the default locale: month and day with their 月 and 日
        // suffixes, then the 24-hour time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        holder.tv_time.setVisibility(View.VISIBLE);
        holder.tv_time.setText(simpleDateFormat.format(date));
    }


    /**
     * 获取Item
     */
    public CorrectionRsp.CorrectionListBean getItem(int position) {
        // Any failure, such as null data or a position past the end, is logged and gives null
        // instead of throwing.
        try {
            return data.getCorrection_list().get(position);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    /**
     * 获取子项数量
     */
    @Override
    public int getItemCount() {
        // An empty list still yields one row so that the placeholder layout can show.
        if(getListCount() == 0){
            return 1;
        }
        return data.getCorrection_list().size();
    }

    @Override
    public int getItemViewType(int position) {
        if(getListCount() == 0 && position == 0){
            return TYPE_EMPTY;
        }
        CorrectionRsp.CorrectionListBean correction = data.getCorrection_list().get(position);
        // is_child is checked first, so a child item is a voice row even if is_animoji is set;
        // otherwise is_animoji picks the emoji layout.
        return correction.isIs_child() ?
                TYPE_CHILD :
                correction.isIs_animoji() ? TYPE_TEACHER_EMOJI : TYPE_TEACHER;
    }

    public CorrectionRsp.CorrectionListBean getPlayCorrection() {
        CorrectionRsp.CorrectionListBean correctionListBean = null;
        if (data != null && data.getCorrection_list() != null &&
                playPosition >= 0 && playPosition < data.getCorrection_list().size()) {

            correctionListBean = data.getCorrection_list().get(playPosition);
        }
        return correctionListBean;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setData(CorrectionRsp data) {
        this.data = data;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int itemViewType = getItemViewType(position);
        if(itemViewType == TYPE_EMPTY){
            return;
        }
        CorrectionRsp.CorrectionListBean correction = data.getCorrection_list().get(position);
        // Storing the position on each bind lets the click listener, which is created once per
        // holder, find the item the view currently shows.
        holder.rootView.setTag(position);

        if (correction.isIs_child()) {
            try {
                // Child rows show the logged-in child from NetworkApi rather than data from the
                // item; if this throws, the error is logged and the name and avatar keep whatever
                // the recycled holder had.
                LoginRsp.ChildBean child = NetworkApi.getInstance().getChild();
                holder.tv_name.setText(child.getEnglish_name());
                GlideUtils.showCircleImage(holder.iv_avatar, child.getAvatar());
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        } else {
            holder.tv_name.setText(data.getMonitor().getName());
            GlideUtils.showCircleImage(holder.iv_avatar, data.getMonitor().getAvatar_url());
        }

        // Comments appear only on teacher rows with a non-null comment; hiding the view otherwise
        // keeps a recycled holder from showing an old one.
        if (correction.getComment() != null && !correction.isIs_child()) {
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText(correction.getComment());
        } else {
            holder.tv_comment.setVisibility(View.GONE);
        }

        // The time is shown unless it falls within a minute of the previous item, in either
        // direction. Example: previous 10:00:20 and this 10:01:05 differ by 45000 ms, below 60000,
        // so it is hidden; at 10:01:30 the 70000 ms gap shows it. The first row, or a row whose
        // predecessor cannot be parsed, shows its time, and an unparseable time of its own hides
        // it.
        Date date = GkidUtils.parseDatetime(correction.getCreated_time());
        if (date != null) {
            if (position > 0) {
                String prevTime = data.getCorrection_list().get(position - 1).getCreated_time();
                Date prevDate = GkidUtils.parseDatetime(prevTime);
                if (prevDate == null) {
                    showTime(holder, date);
                } else {
                    if (Math.abs(date.getTime() - prevDate.getTime()) < 60 * 1000) {
                        holder.tv_time.setVisibility(View.GONE);
                    } else {
                        showTime(holder, date);
                    }
                }
            } else {
                showTime(holder, date);
            }
        } else {
            holder.tv_time.setVisibility(View.GONE);
        }


        switch (itemViewType) {
            case TYPE_CHILD:
            case TYPE_TEACHER:
                // The label is whole seconds, truncated: 4500 ms shows as 4 followed by the ”
                // mark.
                String length = String.format(Locale.CHINA, "%d”", correction.getRecord_length_ms() / 1000);
                holder.tv_correction.setText(length);
                // Width grows 2.5 dp per second from 71 dp using the exact fraction: 4500 ms gives
                // 71 + 11.25 = 82.25 dp, and from 40 s on, 71 + 100 reaches the 171 dp cap.
                float dp = 71 + 2.5f * correction.getRecord_length_ms() / 1000;
                dp = Math.min(dp, 171.0f);
                DisplayUtil.setViewWidth(holder.tv_correction, DisplayUtil.dp2px(holder.tv_correction.getContext(), dp));

                // Voice layouts must give iv_speaker_anim an AnimationDrawable background, or this
                // cast fails.
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_speaker_anim.getBackground();

                // Only the playing row animates; every other bind stops the drawable, so a
                // recycled holder does not keep animating for a row that is not playing.
                if (playPosition == position) { //设置动画
                    holder.iv_speaker.setVisibility(View.GONE);
                    holder.iv_speaker_anim.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                } else {
                    holder.iv_speaker.setVisibility(View.VISIBLE);

                    holder.iv_speaker_anim.setVisibility(View.GONE);
                    animationDrawable.stop();
                }
                break;
            case TYPE_TEACHER_EMOJI:
                // Emoji rows show the image at the item's url instead of a duration bubble.
                GlideUtils.showImage(holder.iv_emoji, correction.getUrl());
                break;
            default:
                LogUtil.e(TAG, "onCreateViewHolder: invalid viewType = " + itemViewType);
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes;
        // Unknown types are logged and make this method return null.
        switch (viewType) {
            case TYPE_CHILD:
                layoutRes = R.layout.item_correction_reply;
                break;
            case TYPE_TEACHER_EMOJI:
                layoutRes = R.layout.item_correction_emoji;
                break;
            case TYPE_TEACHER:
                layoutRes = R.layout.item_correction;
                break;
            case TYPE_EMPTY:
                layoutRes = R.layout.item_correction_empty;
                break;
            default:
                LogUtil.e(TAG, "onCreateViewHolder: invalid viewType = " + viewType);
                return null;
        }
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(layoutRes, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        // Only voice rows are clickable; emoji and placeholder rows get no listener.
        if (viewType == TYPE_CHILD || viewType == TYPE_TEACHER) {
            view.setOnClickListener(new NoDoubleClickListener(300) {
                @Override
                public void onSingleClick(View v) {
                    try {
                        // The position comes from the tag set in onBindViewHolder; if the data or
                        // the callback is missing, the exception is caught and logged and nothing
                        // is reported.
                        int position = (int) v.getTag();
                        // Notify the click callback that an item has been selected.

                        CorrectionRsp.CorrectionListBean correction = getAdapterData(CorrectionAdapter.this).getCorrection_list().get(position);
                        getAdapterClickCallBack(CorrectionAdapter.this).onItemClick(position, correction);


                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                    }

                }
            });
        }

        return viewHolder;
    }

    /**
     * Receives the clicked voice row's position and its item.
     */
    public interface ItemClickCallBack {
        void onItemClick(int position, CorrectionRsp.CorrectionListBean correction);
    }


    /**
     * Each view is looked up in every layout, and an id a layout lacks leaves its field null. Bind
     * uses name, avatar, comment and time for every non-placeholder type, the duration and speaker
     * views only for voice rows, and iv_emoji only for emoji rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tv_name;
        public TextView tv_correction;
        public TextView tv_time;
        public ImageView iv_avatar;
        public ImageView iv_speaker;
        public ImageView iv_speaker_anim;
        public ImageView iv_emoji;
        public TextView tv_comment;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            tv_name = view.findViewById(R.id.tv_name);
            tv_correction = view.findViewById(R.id.tv_correction);
            tv_time = view.findViewById(R.id.tv_time);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            iv_speaker = view.findViewById(R.id.iv_speaker);
            iv_speaker_anim = view.findViewById(R.id.iv_speaker_anim);
            iv_emoji = view.findViewById(R.id.iv_emoji);
            tv_comment = view.findViewById(R.id.tv_comment);
        }
    }

    /**
     * Inner rather than static, so it can read this adapter's item count. Refresh header and
     * loading footer views keep their offsets unchanged.
     */
    public class CorrectionSpacesItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (view instanceof ArrowRefreshHeader) {
                return;
            }
            if (view instanceof LoadingMoreFooter) {
                return;
            }
            // Example with three items: getItemCount is 3, so positions 0 and 1 get no offsets, 2
            // and 3 get 20 dp top, left and right, and 4 or above, that is getItemCount plus 1,
            // gets 20 dp sides and top with a 90 dp bottom.
            int position = parent.getChildLayoutPosition(view);
            int defaultSpace = DisplayUtil.dp2px(view.getContext(), 20);
            int space = DisplayUtil.dp2px(view.getContext(), 90);
            if (position <= 1) {
                outRect.top = 0;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            } else if (position >= getItemCount() + 1) {
                // When the list is empty, rows at getItemCount plus 1 or above get no top gap,
                // only the side margins and the bottom gap.
                outRect.top = getAdapterListCount(CorrectionAdapter.this) == 0 ?
                        0 :
                        defaultSpace;
                outRect.left = defaultSpace;
                outRect.right = defaultSpace;
                outRect.bottom = space;
            } else {
                outRect.top = defaultSpace;
                outRect.left = defaultSpace;
                outRect.right = defaultSpace;
                outRect.bottom = 0;
            }
        }
    }
}
