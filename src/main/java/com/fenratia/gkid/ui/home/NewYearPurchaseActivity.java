/*
 * Shows a web page through WebActivity and lays a native payment sheet over it. When the page
 * calls the newYearCourseOrder handler, the cl_dialog sheet slides up and a dimming background
 * fades in; tapping the background reverses both. The Alipay button leads through a confirmation
 * dialog and a permission check to an order request and the Alipay SDK payment. The server then
 * checks the result, and the page is sent paySuccess or payFailure. A WeChat Pay path keeps its
 * prepay id across activity recreation, asks the server to confirm it in onResume, then reports
 * paySuccess to the page and closes.
 */
package com.fenratia.gkid.ui.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alipay.sdk.app.PayTask;
import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.WxOrderExtReq;
import com.fenratia.gkid.network.user.WxPayNotifyReq;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class NewYearPurchaseActivity extends WebActivity {
    private static final String TAG = "NewYearPurchaseActivity";

    /**
     * Set when a WeChat order is created. While it is non-empty, onResume asks the server to
     * confirm that payment. onSaveInstanceState saves it and initData restores it, so the check
     * survives recreation.
     */
    private String wx_prepayId;

    private View view_background;
    /**
     * The last fade-out started by hideBackground, kept so that showBackground can end it early.
     */
    private ObjectAnimator backgroundFadeOut;
    private TextView tv_price;
    private TextView tv_wecht_pay;//微信支付
    private TextView tv_ali_pay;//支付宝支付
    private ConstraintLayout cl_dialog;//dialog

    /**
     * Calls HeadsetPlugReceiver.setSpeaker with the caller's context before starting this
     * activity; title may be null.
     */
    public static void launch(Context context, String url, @Nullable String title) {

        HeadsetPlugReceiver.setSpeaker(context);

        Intent intent = new Intent(context, NewYearPurchaseActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isBaseWebActivity", true);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_year_purchase;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Restored after super.initData. The key is present only if a WeChat prepay id existed
        // when the activity was saved.
        if (savedInstanceState != null) {
            wx_prepayId = savedInstanceState.getString("wx_prepayId");
        }
    }

    /**
     * Called when the background is tapped: slides the sheet down and fades the background out at
     * the same time.
     */
    public void dialogDismiss() {
        purchaseHide();
        hideBackground();

    }

    //支付宝支付
    public static void startAliPay(NewYearPurchaseActivity activity) {
        activity.aliPay();
    }

    @Override
    public void setListeners() {
        super.setListeners();
        view_background.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dialogDismiss();
            }
        });

        // Each tap goes through startAliPay to aliPay, which only shows the confirmation dialog.
        // Payment starts from that dialog's positive button.
        tv_ali_pay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View view) {
                NewYearPurchaseActivity.startAliPay(NewYearPurchaseActivity.this);
            }
        });

    }

    @Override
    public void findViews() {
        super.findViews();
        view_background = findViewById(R.id.view_background);
        cl_dialog = findViewById(R.id.cl_dialog);
        tv_price = findViewById(R.id.tv_price);
        tv_ali_pay = findViewById(R.id.tv_ali_pay);
        // Html.fromHtml renders the ¥ sign inside a font tag, ahead of the amount.
        tv_price.setText(Html.fromHtml("<font size=\"16\">¥</font>" + "1"));

    }

    public void hideBackground() {
        // If the background is not visible there is nothing to fade, and backgroundFadeOut keeps
        // its previous animator.
        if (view_background.getVisibility() != View.VISIBLE) {
            return;
        }
        ObjectAnimator oa = ObjectAnimator.ofFloat(view_background, "alpha", 1.0F, 0.0F);
        oa.setDuration(500);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An INVISIBLE view receives no taps once transparent, and showBackground relies
                // on this visibility check to decide whether to fade in.
                view_background.setVisibility(View.INVISIBLE);
            }
        });
        oa.start();
        backgroundFadeOut = oa;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume while a prepay id is held, including the return from the WeChat
        // app. The id is not cleared after a check, so each later resume checks again.
        if (!TextUtils.isEmpty(wx_prepayId)) {
            checkWxPayResult();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null id is written, so a bundle without the key restores nothing in initData.
        if (wx_prepayId != null) {
            outState.putString("wx_prepayId", wx_prepayId);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 服务器确认支付成功
     */
    private void checkWxPayResult() {
        // On success the page gets paySuccess with no data, and the activity finishes in the
        // callback passed to h5CallH5. Failures are logged and passed to
        // NetworkApi.handleThrowable, and the page is told nothing.
        addDisposable(NetworkApi.getInstance().getWxPayNotifyExt(new WxPayNotifyReq(wx_prepayId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRsp -> {
                    {//验证成功后关闭界面

                        h5CallH5("paySuccess", null, new CallBack() {
                            @Override
                            public void onCallBack(String data) {
                                finish();
                            }
                        });
                    }
                }, throwable -> {
                    LogUtil.e(TAG + " checkWxPayResult throwable: ", throwable);
                    NetworkApi.handleThrowable(NewYearPurchaseActivity.this, throwable);
                }));
    }

    public void purchasePopup() {
        // The slide starts from the sheet's current offset, so an interrupted slide continues
        // without a jump. It ends at minus the second value from DisplayUtil.measureView: a value
        // of 600 ends at translationY -600.
        int bottomMargin = DisplayUtil.measureView(cl_dialog)[1];
        ObjectAnimator oa = ObjectAnimator.ofFloat(cl_dialog, "translationY", cl_dialog.getTranslationY(), -bottomMargin);
        oa.setDuration(500);
        oa.setInterpolator(new AccelerateDecelerateInterpolator());//先加速后减速
        oa.start();
    }

    public void purchaseHide() {
        // Slides down by the sheet's laid-out height from its current offset: a height of 600 ends
        // at translationY 600.
        int measuredHeight = cl_dialog.getHeight();
        ObjectAnimator oa = ObjectAnimator.ofFloat(cl_dialog, "translationY", cl_dialog.getTranslationY(), measuredHeight);
        oa.setDuration(500);
        oa.setInterpolator(new AccelerateDecelerateInterpolator());//先加速后减速
        oa.start();
    }

    private void wechatPay() {
        Context context = getApplicationContext();
        IWXAPI sIWXAPI = App.getInstance().getIwxapi();

        // If App has no WeChat API instance, only a toast is shown and no order is requested.
        if (sIWXAPI == null) {
            Toast.makeText(context, "微信支付出现异常", Toast.LENGTH_SHORT).show();
            return;
        }

        // A WeChat client whose reported API level is below this threshold gets a toast before any
        // order is created.
        if (sIWXAPI.getWXAppSupportAPI() < 570425345) {
            Toast.makeText(context, "手机不支持微信支付", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every order field is fixed except the device id, and the values match those used in
        // alipay.
        WxOrderExtReq req = new WxOrderExtReq();
        req.setPurchase_type("120_2");
        req.setOrigin("93edc");
        req.setChannel("huaweiUser");
        req.setDevice_id(NetworkApi.getUdid(context));
        //请求订单号并调用支付
        addDisposable(NetworkApi.getInstance().getWxOrderExt(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wxOrderRsp -> {
                    // The prepay id is stored before WeChat is launched, so onResume can verify
                    // this order once the user returns. The PayReq fields are copied straight from
                    // the order response.
                    wx_prepayId = wxOrderRsp.getPrepayid();
                    PayReq request = new PayReq();
                    request.appId = wxOrderRsp.getAppid();
                    request.partnerId = wxOrderRsp.getPartnerid();
                    request.prepayId = wxOrderRsp.getPrepayid();
                    request.nonceStr = wxOrderRsp.getNoncestr();
                    request.timeStamp = wxOrderRsp.getTimestamp();
                    request.packageValue = wxOrderRsp.getPackageX();
                    request.sign = wxOrderRsp.getSign();
                    sIWXAPI.sendReq(request);
                }, throwable -> {
                    LogUtil.e(TAG + " wechatPay throwable: ", throwable);
                    NetworkApi.handleThrowable(NewYearPurchaseActivity.this, throwable);
                }));

    }

    public void alipayRequestPermission() {
        RxPermissions permissions = new RxPermissions(this);
        // Payment starts at once only if both the storage and the phone-state permission are
        // already granted.
        if (permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && permissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            alipay();
        } else {
            addDisposable(permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            alipay();
                        } else {
                            new android.app.AlertDialog.Builder(this)
                                    .setTitle("授权访问")
                                    .setMessage("支付宝支付需要访问存储和手机号，是否去授权？")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        }
                    }));
        }
    }

    private void checkAlipayResult(Map<String, String> result) {
        // 检验返回码
        if (!TextUtils.equals("9000", result.get("resultStatus"))) {
            Toast.makeText(getApplicationContext(), result.get("memo"), Toast.LENGTH_SHORT).show();
            return;
        }

        // The whole SDK result map is sent to the server for confirmation.
        addDisposable(NetworkApi.getInstance().getAlipayNotifyExt(result)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRsp -> {
                    {//验证成功后关闭界面
                        // On confirmation the page gets paySuccess with the server's
                        // course_order_id, and the activity finishes in the callback.
                        Map<String, Object> backData = new HashMap<>();
                        backData.put("course_order_id",baseRsp.getCourse_order_id());
                        h5CallH5("paySuccess", backData, new CallBack() {
                            @Override
                            public void onCallBack(String data) {
                                finish();
                            }
                        });
                    }
                }, throwable -> {
                    LogUtil.e(TAG + " checkAlipayResult throwable: ", throwable);
                    NetworkApi.handleThrowable(NewYearPurchaseActivity.this, throwable);
                    // A failed server check is also reported to the page, as payFailure with an
                    // empty map, and the activity stays open.
                    Map<String, Object> backData = new HashMap<>();
                    h5CallH5("payFailure", backData, new CallBack() {
                        @Override
                        public void onCallBack(String data) {
                        }
                    });
                }));
    }

    /**
     * 点击支付宝支付
     */
    private void aliPay() {
        // The confirmation dialog is always shown first, even when both permissions are already
        // granted.
        createAlertDialog1();
    }

    public void alipay() {
        final Context context = getApplicationContext();
        // Uses the same fixed order fields as the WeChat path, plus this device's id.
        WxOrderExtReq req = new WxOrderExtReq();
        req.setPurchase_type("120_2");
        req.setOrigin("93edc");
        req.setChannel("huaweiUser");
        req.setDevice_id(NetworkApi.getUdid(context));

        addDisposable(NetworkApi.getInstance().getAlipayOrderExt(req)
                .map(new Function<ResponseBody, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(ResponseBody responseBody) throws Exception {
                        // The raw response body is the order string given to PayTask.payV2, which
                        // returns the SDK's result map. This runs inside map, before observeOn, so
                        // it is not moved to the main thread.
                        PayTask payTask = new PayTask(NewYearPurchaseActivity.this);
                        return payTask.payV2(responseBody.string(), true);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // 调用获取支付结果通知接口

                    Log.i("msp", response.toString());
                    // Every result map the SDK returns, including unsuccessful ones, goes to
                    // checkAlipayResult, which decides by resultStatus.
                    checkAlipayResult(response);
                }, throwable -> {
                    LogUtil.e(TAG + " alipay throwable: ", throwable);
                    NetworkApi.handleThrowable(NewYearPurchaseActivity.this, throwable);
                }));
    }

    private void createAlertDialog1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage("支付宝支付需要访问本地存储手机号，是否去授权");
        builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is the only route from the confirmation dialog to the permission check and
                // the payment.
                alipayRequestPermission();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void registerHandler() {
        super.registerHandler();
        // The page calls this handler to open the payment sheet: the sheet slides up and the
        // background fades in.
        webView.registerHandler("newYearCourseOrder", (data, function) -> {
            purchasePopup();
            showBackground();

        });
    }

    public void showBackground() {
        // A fade-out still running ends now and hides the view, so that the fade-in below runs.
        if (backgroundFadeOut != null && backgroundFadeOut.isRunning()) {
            backgroundFadeOut.end();
        }
        if (view_background.getVisibility() == View.VISIBLE) {
            return;
        }
        // Alpha starts at 0, and the view is made VISIBLE right after the animation starts, so it
        // appears as the fade-in begins.
        ObjectAnimator oa = ObjectAnimator.ofFloat(view_background, "alpha", 0.0F, 1.0F);
        oa.setDuration(500);
        oa.start();
        view_background.setVisibility(View.VISIBLE);
    }
}
