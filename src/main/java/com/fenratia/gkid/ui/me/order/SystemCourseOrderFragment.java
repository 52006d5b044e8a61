/*
 * Shows a purchased course order: its title, validity range, paid price, pay date and, when it has
 * a group-buy id, up to two member avatars. All of this runs in findViews, which parses the order
 * from the activity's "order" intent extra and returns early, leaving the views unfilled, when
 * there is none. Group-buy details come from a request whose result decides whether the group-buy
 * panel is shown and which avatars appear.
 */
package com.fenratia.gkid.ui.me.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.GetGroupBuyRsp;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.DateUtil;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SystemCourseOrderFragment extends BaseFragment {

    private static final String TAG = "SystemCourseOrderFragment";

    private TextView tv_course_title;
    private TextView tv_course_duration;
    private TextView tv_price;
    private TextView tv_pay_time;
    private ConstraintLayout cl_group_buy;
    private ImageView iv_group_buy_avatar1;
    private ImageView iv_group_buy_avatar2;

    public Order order;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_system_course_order;
    }

    @Override
    public void findViews(View view) {
        super.findViews(view);

        tv_course_title = view.findViewById(R.id.tv_course_title);
        tv_course_duration = view.findViewById(R.id.tv_course_duration);
        tv_price = view.findViewById(R.id.tv_price);
        tv_pay_time = view.findViewById(R.id.tv_pay_time);
        cl_group_buy = view.findViewById(R.id.cl_group_buy);
        iv_group_buy_avatar1 = view.findViewById(R.id.iv_group_buy_avatar1);
        iv_group_buy_avatar2 = view.findViewById(R.id.iv_group_buy_avatar2);

        Order order = new Gson().fromJson(getActivity().getIntent().getStringExtra("order"), Order.class);

        if (order == null) { return;}

        LogUtil.d(TAG, "order " + order.getCourse_type());

        // The title is a fixed prefix, then "L" plus the level, a space, the week count and a
        // fixed suffix; level 3 and 24 weeks give the prefix, then "L3 24", then the suffix.
        tv_course_title.setText("考拉ABC系统课 L" + order.getLevel() + " " + order.getDuration_in_week() + "周");

        // The price comes from GkidUtils.getPrice2 and is shown after a yuan sign.
        tv_price.setText(String.format("¥%s", GkidUtils.getPrice2(order.getPrice_paid())));
        try {
            // Keeps the first ten characters and turns dashes into dots, so a yyyy-MM-dd prefix
            // reads yyyy.MM.dd; a shorter or null value throws, and the pay time stays blank.
            tv_pay_time.setText(order.getCreated_time().substring(0, 10).replace("-", "."));
        } catch (Exception e) {

        }

        // The start and expiry times go through DateUtil with the same dotted pattern and are
        // joined with " - ".
        String start = DateUtil.getDateToString(order.getStart_time(), "yyyy.MM.dd");

        String end = DateUtil.getDateToString(order.getExpire_time(), "yyyy.MM.dd");

        tv_course_duration.setText(start + " - " + end);

        // Without a group-buy id no request is made, and the panel is hidden at once.
        if (TextUtils.isEmpty(order.getGroup_buy_id())) {
            cl_group_buy.setVisibility(View.GONE);
        } else {

            addDisposable(NetworkApi.getInstance().getGroupBuy(order.getGroup_buy_id()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rsp -> {
                        // A null response or an empty seat list hides the panel, and so does a
                        // failed request in the error callback.
                        if (rsp != null && rsp.getSeats() != null && !rsp.getSeats().isEmpty()) {


                            cl_group_buy.setVisibility(View.VISIBLE);

                            GetGroupBuyRsp.SeatsBean seatsBean1 = (GetGroupBuyRsp.SeatsBean) rsp.getSeats().get(0);

                            showImage(iv_group_buy_avatar1, seatsBean1.getAvatar_url());


                            // With a single seat the second avatar is hidden; seats past the
                            // second are never shown.
                            if (rsp.getSeats().size() >= 2) {
                                GetGroupBuyRsp.SeatsBean seatsBean2 = (GetGroupBuyRsp.SeatsBean) rsp.getSeats().get(1);
                                showImage(iv_group_buy_avatar2, seatsBean2.getAvatar_url());
                            } else {
                                iv_group_buy_avatar2.setVisibility(View.GONE);
                            }

                        } else {
                            cl_group_buy.setVisibility(View.GONE);
                        }
                    }, e -> {
                        LogUtil.e(TAG, "getGroupBuy() ", e);
                        cl_group_buy.setVisibility(View.GONE);
                    }));

        }
    }

    /**
     * Hides the avatar view when the URL is empty or null; otherwise it shows the view and loads
     * the URL as a circle image through GlideUtils.
     */
    private void showImage(ImageView imageView, String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            GlideUtils.showCircleImage(imageView, avatarUrl);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
