/*
 * Fills PurchaseActivity's purchase panel from a SmartCourseRsp on the main thread, where loadData
 * subscribes it. It shows the front-page prompt and sets the button's enabled state, width and
 * label from the reply. It then binds the button to open PackageDialogFragment with the reply and
 * the activity's course bean.
 */
package com.fenratia.gkid.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.utils.DisplayUtil;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * {@link PurchaseActivity}使用到的{@link Consumer}
 */
class PurchaseRspConsumer implements Consumer<SmartCourseRsp> {
    /**
     * The activity whose package-private views and courseBean are read, and whose addDisposable
     * holds the click subscription.
     */
    final PurchaseActivity purchaseActivity;

    PurchaseRspConsumer(PurchaseActivity purchaseActivity) {
        this.purchaseActivity = purchaseActivity;
    }

    @Override
    public void accept(SmartCourseRsp rsp) throws Exception {
        SmartCourseRsp.FrontPageBean bean = rsp.getFront_page();

        purchaseActivity.tv_description.setVisibility(View.VISIBLE);
        String description = bean.getPrompt();
        // A non-empty note goes on its own line: prompt "A" and note "B" give "A\nB"; an empty
        // note leaves the prompt alone.
        if (!TextUtils.isEmpty(bean.getPrompt_note())) {
            description = description + "\n" + bean.getPrompt_note();
        }
        purchaseActivity.tv_description.setText(description);

        SmartCourseRsp.FrontPageBean.ButtonBeanX buttonBeanX = bean.getButton();
        // The server decides whether buying is allowed; a disabled view delivers no clicks, so the
        // dialog below opens only when isEnabled was true.
        purchaseActivity.tv_purchase_now.setEnabled(buttonBeanX.isEnabled());

        ViewGroup.LayoutParams layoutParams = purchaseActivity.tv_purchase_now.getLayoutParams();
        // The width is fixed at 200 dp, converted to pixels for the current screen density.
        layoutParams.width = DisplayUtil.dp2px(purchaseActivity.getApplicationContext(), 200f);
        purchaseActivity.tv_purchase_now.setLayoutParams(layoutParams);
        purchaseActivity.tv_purchase_now.setText(buttonBeanX.getLabel());

        // Taps within one second of the first are dropped; each accepted tap builds a new dialog
        // from this reply and the activity's current courseBean.
        purchaseActivity.addDisposable(RxView.clicks(purchaseActivity.tv_purchase_now)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    CourseListRsp.AvailableCourseBean apiBean = purchaseActivity.courseBean;

                    PackageDialogFragment fragment = PackageDialogFragment.newInstance(rsp, apiBean);
                    if (!fragment.isAdded()) {
                        fragment.show(purchaseActivity.getSupportFragmentManager(), "purchase");
                    }
                }));
    }
}
