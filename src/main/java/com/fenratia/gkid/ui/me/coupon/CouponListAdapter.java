/*
 * Binds coupons to card rows and, in MODE_VALID and MODE_HISTORY, adds one footer row after them.
 * The footer shows an empty-state view when there are no coupons and, in valid mode, a link to
 * history. The mode decides whether the footer exists and what the action label says. Each card
 * stores its coupon as the view tag, and the click listener reads it back to call onItemClick;
 * footer clicks call onFootClick. setMode must be called before the adapter is attached, and
 * setCoupons does not refresh the view, so callers call notifyDataSetChanged themselves.
 */
package com.fenratia.gkid.ui.me.coupon;

import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Coupon;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.widget.EmptyView;

import java.util.List;
import java.util.Locale;

public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.ViewHolder> {

    /**
     * getFooterCount and the action label test mode <= MODE_HISTORY, so VALID and HISTORY must
     * keep the two lowest values. USABLE and USELESS lists have no footer.
     */
    public static final int MODE_VALID = 1, MODE_HISTORY = 2, MODE_USABLE = 3, MODE_USELESS = 4;

    private static final int TYPE_COUPON = 0, TYPE_FOOTER = 1;

    /**
     * Null until setCoupons is called. It is counted as empty and gives the footer-only state.
     */
    private List<Coupon> coupons = null;

    private int mode;

    private ItemClickCallBack clickCallBack;

    /**
     * Read when holders are created and when counts are computed. A later change does not alter
     * footers already inflated.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * Keeps the caller's list reference and does not notify. The activity calls
     * notifyDataSetChanged right after.
     */
    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon_foot, viewGroup, false);
            ViewHolder viewHolder = new FootViewHolder(view);
            // Hides the history link in history mode, leaving only the empty-state view.
            if (mode == MODE_HISTORY) {
                ((FootViewHolder) viewHolder).tv_view_history.setVisibility(View.GONE);
            }
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Without a callback, clicks are ignored.
                    if (clickCallBack == null) return;
                    clickCallBack.onFootClick();
                }
            });
            return viewHolder;
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon, viewGroup, false);
            ViewHolder viewHolder = new CouponViewHolder(view);
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (clickCallBack == null) return;
                    // The tag is set in onBindViewHolder, so it holds the coupon last bound to
                    // this recycled row.
                    Coupon coupon = (Coupon) v.getTag();
                    if (coupon != null) {
                        clickCallBack.onItemClick(coupon);
                    }
                }
            });
            return viewHolder;
        }
    }

    private String getTimeString(String time) {
        // Empty, null or the literal "null" gives ten spaces, so the period line keeps its width.
        // Anything longer than 10 characters is cut to its first 10, and dashes become dots. For
        // example, "YYYY-MM-DD hh:mm" becomes "YYYY.MM.DD".
        return TextUtils.isEmpty(time) || "null".equals(time) ? "          " : time.length() <= 10 ? time.replace("-", ".") : time.substring(0, 10).replace("-", ".");
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The footer sits at index coupons.size(). When no footer is counted, this index is past
        // the end and is never bound.
        if (position == getItemCount() - getFooterCount()) {
            FootViewHolder footViewHolder = (FootViewHolder) viewHolder;
            if (coupons == null || coupons.isEmpty()) {
                footViewHolder.ev_empty.show();
            } else {
                footViewHolder.ev_empty.hide();
            }
            return;
        }
        // Positions before the footer exist only when coupons is non-null.
        Coupon coupon = coupons.get(position);
        CouponViewHolder couponViewHolder = (CouponViewHolder) viewHolder;
        couponViewHolder.rootView.setTag(coupon);
        // The currency sign is drawn small and the price from GkidUtils.getPrice is drawn large,
        // through HTML tags.
        Spanned amountSpanned = Html.fromHtml(String.format(Locale.CHINA, "<small>¥</small><big>%s</big>", GkidUtils.getPrice(coupon.getAmount())));
        couponViewHolder.tv_amount.setText(amountSpanned);
        couponViewHolder.tv_title.setText(coupon.getTitle());
        String start_time = getTimeString(coupon.getValid_start_time());
        String end_time = getTimeString(coupon.getValid_end_time());
        couponViewHolder.tv_period.setText(String.format("%s—%s有效", start_time, end_time));
        couponViewHolder.tv_description.setText(coupon.getDescription());
        int text_gray_color = couponViewHolder.rootView.getResources().getColor(R.color.text_gray);
        int white_color = couponViewHolder.rootView.getResources().getColor(R.color.white);
        // The checks run in order: used, then expired, then not yet valid, then active. The first
        // match picks the label, colour and background.
        if (coupon.getUsed() == 1) {
            couponViewHolder.tv_use.setText("已使用");
            couponViewHolder.tv_use.setTextColor(text_gray_color);
            couponViewHolder.iv_use.setVisibility(View.GONE);
            couponViewHolder.rootView.setBackgroundResource(R.mipmap.coupon_used);
        } else if (coupon.isExpired()) {
            couponViewHolder.tv_use.setText("已失效");
            couponViewHolder.tv_use.setTextColor(white_color);
            couponViewHolder.iv_use.setVisibility(View.GONE);
            couponViewHolder.rootView.setBackgroundResource(R.mipmap.coupon_dated);
        } else if(coupon.isWill_be_valid())
        {
            couponViewHolder.tv_use.setText("即将生效");
            couponViewHolder.tv_use.setTextColor(white_color);
            couponViewHolder.iv_use.setVisibility(View.VISIBLE);
            couponViewHolder.rootView.setBackgroundResource(R.mipmap.coupon_dated);
        }
        else {
            // Active coupons read as usable in valid, history and usable modes, and as not usable
            // in MODE_USELESS.
            couponViewHolder.tv_use.setText(mode <= MODE_HISTORY || mode == MODE_USABLE ? "立即使用" : "不可用");
            couponViewHolder.tv_use.setTextColor(white_color);
            couponViewHolder.iv_use.setVisibility(View.GONE);
            couponViewHolder.rootView.setBackgroundResource(R.mipmap.coupon_usable);
        }
    }

    private int getFooterCount() {
        return mode <= MODE_HISTORY ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list still reports the footer, so the empty state can be drawn.
        return coupons == null ? getFooterCount() : coupons.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position from coupons.size() on is typed as a footer. At most one such position
        // exists.
        if (position >= getItemCount() - getFooterCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_COUPON;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    public static class CouponViewHolder extends ViewHolder {
        public TextView tv_amount, tv_type, tv_title, tv_period, tv_description, tv_use;
        public ImageView iv_use;

        public CouponViewHolder(View itemView) {
            super(itemView);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_period = itemView.findViewById(R.id.tv_period);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_use = itemView.findViewById(R.id.tv_use);
            iv_use = itemView.findViewById(R.id.iv_use);
        }
    }

    public static class FootViewHolder extends ViewHolder {
        private TextView tv_view_history;
        private EmptyView ev_empty;

        public FootViewHolder(View itemView) {
            super(itemView);
            tv_view_history = itemView.findViewById(R.id.tv_view_history);
            ev_empty = itemView.findViewById(R.id.ev_empty);
            // Sets the empty-state image and texts once, when the footer holder is created.
            ev_empty.init(R.mipmap.img_nocoupon, "没有券了，送你个气球吧", "微信关注Sunbeam英语服务号不错过优惠活动", null);
        }
    }

    /**
     * Implemented by CouponListActivity, which filters clicks on used or expired coupons itself.
     */
    public interface ItemClickCallBack {

        void onItemClick(Coupon coupon);

        void onFootClick();
    }
}
