package app.core.ui.me.order.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.me.order.CourseOrderFragment;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The invite button of a group-buy course order: reads the group buy and opens its page, where
 * friends are invited to join.
 */
public class InviteClickListener implements View.OnClickListener {

    private static final String TAG = "InviteClickListener";

    private final CourseOrderFragment.CourseOrderAdapter adapter;
    private final Order order;
    private final CourseOrderFragment.CourseOrderVH holder;

    public InviteClickListener(CourseOrderFragment.CourseOrderAdapter adapter, Order order,
                               CourseOrderFragment.CourseOrderVH holder) {
        this.adapter = adapter;
        this.order = order;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // One request at a time: the button comes back when the answer is in.
        holder.tv_invite.setEnabled(false);
        NetworkApi.getInstance().getGroupBuy(order.getGroup_buy_id())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    holder.tv_invite.setEnabled(true);
                    if (rsp == null || TextUtils.isEmpty(rsp.getGroup_buy_url())) {
                        return;
                    }
                    WebActivity.launch(v.getContext(), rsp.getGroup_buy_url(), "邀请好友拼团");
                }, e -> {
                    holder.tv_invite.setEnabled(true);
                    LogUtil.e(TAG, "getGroupBuy() ", e);
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }
}
