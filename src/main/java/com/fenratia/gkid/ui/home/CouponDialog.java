/*
 * Bottom dialog that lists coupons under two tabs, usable and unusable, which share one
 * CouponListAdapter. The constructors set up the window and inflate the content. onCreate then
 * finds the views, creates the adapter and calls refreshView in that order, because refreshView
 * needs the adapter. The two setters only store list references, and refreshView reads them with
 * the isUsable tab flag to set the labels, colours and the adapter's data, mode and click
 * callback.
 */
package com.fenratia.gkid.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Coupon;
import com.fenratia.gkid.ui.me.coupon.CouponListAdapter;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.widget.SpacesItemDecoration;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class CouponDialog extends Dialog {

    /**
     * Kept so refreshView can check whether the host is a HomePayActivity.
     */
    private Context context;
    private View rootView;
    private ImageView iv_close;
    private TextView tv_usable_coupons;
    private TextView tv_useless_coupons;
    private XRecyclerView xRecyclerView;
    private CouponListAdapter listAdapter;

    private List<Coupon> usableCoupons;
    private List<Coupon> uselessCoupons;

    /**
     * Selected tab. It starts on the usable list and is changed only by the two tab clicks.
     */
    boolean isUsable = true;

    public CouponDialog(@NonNull Context context) {
        super(context, R.style.dialog_bottom_full);
        init(context);
    }

    public CouponDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Window setup happens in the constructor: bottom gravity, the animation style, the inflated
     * layout as content, and full width with height wrapping the content.
     */
    private void init(Context context) {
        this.context = context;
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);// 底部显示
        window.setWindowAnimations(R.style.share_animation);

        rootView = View.inflate(context, R.layout.dialog_coupon, null);
        window.setContentView(rootView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViews(rootView);
        setListeners();
        refreshView();
    }

    private void findViews(View rootView) {
        iv_close = rootView.findViewById(R.id.iv_close);
        tv_usable_coupons = rootView.findViewById(R.id.tv_usable_coupons);
        tv_useless_coupons = rootView.findViewById(R.id.tv_useless_coupons);
        xRecyclerView = rootView.findViewById(R.id.xRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.addItemDecoration(new SpacesItemDecoration(DisplayUtil.dp2px(getContext(), 17), 1, 1));
        // Pull-to-refresh and load-more are turned off, so the list shows only what the setters
        // hand in.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
    }

    private void setListeners() {
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CouponDialog.this.isShowing()) {
                    CouponDialog.this.dismiss();
                }
            }
        });

        // Tab clicks go through NoDoubleClickListener; each one sets isUsable and redraws
        // everything through refreshView.
        tv_usable_coupons.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                isUsable = true;
                refreshView();
            }
        });

        tv_useless_coupons.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                isUsable = false;
                refreshView();
            }
        });

        listAdapter = new CouponListAdapter();
        xRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Only stores the reference. The change shows after the next refreshView, which onCreate also
     * calls.
     */
    public void setUsableCoupons(List<Coupon> coupons) {
        this.usableCoupons = coupons;
    }

    public void setUselessCoupons(List<Coupon> coupons) {
        this.uselessCoupons = coupons;
    }

    /**
     * Needs onCreate to have run, since the views and listAdapter are assigned there. A null list
     * counts as 0, so two usable coupons and a null unusable list give the labels 可用优惠券（2） and
     * 不可用优惠券（0）. The selected tab is shown in black and the other in gray.
     */
    public void refreshView() {
        int blackColor = getContext().getResources().getColor(R.color.black);
        int grayColor = getContext().getResources().getColor(R.color.text_gray);
        tv_usable_coupons.setText(String.format(Locale.CHINA, "可用优惠券（%d）", (usableCoupons == null ? 0 : usableCoupons.size())));
        tv_usable_coupons.setTextColor(isUsable ? blackColor : grayColor);
        tv_useless_coupons.setText(String.format(Locale.CHINA, "不可用优惠券（%d）", (uselessCoupons == null ? 0 : uselessCoupons.size())));
        tv_useless_coupons.setTextColor(isUsable ? grayColor : blackColor);

        listAdapter.setCoupons(isUsable ? usableCoupons : uselessCoupons);
        listAdapter.setMode(isUsable ? 3 : 4);
        // Only a HomePayActivity host gets a click callback, and only on the usable tab; switching
        // to the unusable tab sets it to null.
        if (context instanceof HomePayActivity) {
            listAdapter.setClickCallBack(isUsable ? (HomePayActivity)context : null);
        }
        // A full notify is used because the list and the mode may both change at once.
        listAdapter.notifyDataSetChanged();
    }
}
