/*
 * Checkout screen for one course plan: it shows the course, a delivery address, a coupon and a
 * payment method, then places the order through WeChat Pay or Alipay and asks the server whether
 * it was paid. initData rebuilds the level, plan index, course and group-buy data from saved state
 * or the launching intent, and finishes the screen if any required piece is missing. setListeners
 * then fills the course card, fetches the first address and the user's coupons, and applies the
 * first usable coupon. Both payment paths build the same order request from address, plan, price
 * and coupon. A WeChat order keeps its prepay id so onResume can confirm it, while Alipay goes
 * through a permission check, the SDK's pay call and a server notify. On a confirmed payment the
 * screen posts PayEvent, opens the result screen, sets RESULT_OK and finishes.
 */
package com.fenratia.gkid.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.network.gkid.QueryGroupBuyPlanRsp;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.network.user.Address;
import com.fenratia.gkid.network.user.Coupon;
import com.fenratia.gkid.network.user.WxOrderReq;
import com.fenratia.gkid.network.user.WxPayNotifyReq;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.ui.me.coupon.CouponListAdapter;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.IterableUtil;
import com.fenratia.gkid.utils.LogManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.rxbinding3.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the coupon list callback so that a tap on a coupon inside CouponDialog comes back
 * through onItemClick.
 */
public class HomePayActivity extends BaseActivity implements CouponListAdapter.ItemClickCallBack {
    public static final String TAG = "HomePayActivity";

    /**
     * Request code for the address list screen; onActivityResult matches it before reading the
     * chosen address.
     */
    private static final int REQ_CODE_SELECT_ADDRESS = 0x01;

    private ConstraintLayout cl_address;
    private ConstraintLayout cl_course;
    private ConstraintLayout cl_type;
    private ConstraintLayout cl_coupon;

    private TextView tv_addr_title, tv_addr_name, tv_addr_phone, tv_addr_address, tv_addr_hint;
    private ImageView iv_addr_location, iv_addr_next;

    private TextView tv_cour_title, tv_cour_date, tv_cour_duration;
    private ImageView iv_cour_img;

    private TextView tv_discount;


    private TextView tv_type_title, tv_type_wechat, tv_type_alipay;
    private ImageView iv_type_wechat, iv_type_alipay;
    private RadioGroup rg_type;
    private RadioButton rb_type_wechat, rb_type_alipay;

    private TextView tv_price, tv_pay;

    /**
     * Decoded from Gson JSON in initData; every order, price and coupon query reads the course
     * type, level and plans from it.
     */
    private SmartCourseRsp.MenuPageBean.LevelsBean levelsBean;
    /**
     * Index into levelsBean's plan list; it is saved and passed on to the result screen so that
     * screen can resolve the same plan.
     */
    private int planIndex;
    /**
     * Resolved once in initData from levelsBean and planIndex; gives the period sent as order
     * duration and the plan price used when no group-buy plan is set.
     */
    private SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean plansBean;
    private CourseListRsp.AvailableCourseBean courseBean;

    /**
     * First address from the server, or the one picked in the address list; while it is null the
     * pay view stays disabled.
     */
    private Address address;
    /**
     * Coupon currently applied to the order; set by the automatic pick in loadCoupon or by
     * onItemClick, and null when none applies.
     */
    private Coupon coupon;
    /**
     * Last coupon list fetched from the server; both dialog lists are split from it by
     * extractCoupons.
     */
    private List<Coupon> coupons;
    /**
     * Created on the first coupon tap and reused afterwards, so onItemClick can dismiss it.
     */
    private CouponDialog dialog;

    /**
     * Prepay id of the last WeChat order; a non-empty value makes every onResume ask the server
     * whether that order was paid.
     */
    private String wx_prepayId;

    /**
     * Set by the newer purchase page only: whether the free alphabet course is taken with the
     * order, and the group-buy plan when bought as a group buy (null for a single purchase).
     */
    private boolean letterSelected;
    private QueryGroupBuyPlanRsp groupBuyRsp;

    /**
     * Older entry point: the level travels as Gson JSON and the course as a Serializable, and
     * startActivityForResult lets the caller see the RESULT_OK set after a confirmed payment.
     */
    public static void launch(Activity activity, int requestCode,
                              SmartCourseRsp.MenuPageBean.LevelsBean levelsBean, int planIndex, CourseListRsp.AvailableCourseBean courseBean) {
        Intent intent = new Intent(activity, HomePayActivity.class);
        intent.putExtra("levelsBeanJson", new Gson().toJson(levelsBean));
        intent.putExtra("planIndex", planIndex);
        intent.putExtra("courseBean", courseBean);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The newer purchase page's entry (HomePurchaseActivity): the same level, plan index and
     * course, plus the alphabet-course gift choice and, for a group buy, the group-buy plan whose
     * price is paid instead of the plan's. That page closes on PayEvent, so no result is asked for.
     */
    public static void launch(Activity activity, SmartCourseRsp.MenuPageBean.LevelsBean levelsBean, int planIndex,
                              CourseListRsp.AvailableCourseBean courseBean, boolean letterSelected, @Nullable QueryGroupBuyPlanRsp groupBuyRsp) {
        Intent intent = new Intent(activity, HomePayActivity.class);
        intent.putExtra("levelsBeanJson", new Gson().toJson(levelsBean));
        intent.putExtra("planIndex", planIndex);
        intent.putExtra("courseBean", courseBean);
        intent.putExtra("letterSelected", letterSelected);
        intent.putExtra("groupBuyRsp", groupBuyRsp);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key the intent uses, so initData reads the level the same way
        // whether the screen is new or recreated.
        if (levelsBean != null)
            outState.putString("levelsBeanJson", new Gson().toJson(levelsBean));
        outState.putInt("planIndex", planIndex);
        // Keeping the prepay id across recreation lets onResume still confirm a WeChat payment if
        // the screen was destroyed while WeChat was in front.
        if (wx_prepayId != null) {
            outState.putString("wx_prepayId", wx_prepayId);
        }
        if (courseBean != null) {
            outState.putSerializable("courseBean", courseBean);
        }
        outState.putBoolean("letterSelected", letterSelected);
        // A null group-buy plan is saved as null as well and restores as a single purchase.
        outState.putSerializable("groupBuyRsp", groupBuyRsp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String json = null;
        // Saved state wins over the intent, because only saved state carries the prepay id of an
        // order already sent to WeChat.
        if (savedInstanceState != null) {
            json = savedInstanceState.getString("levelsBeanJson");
            planIndex = savedInstanceState.getInt("planIndex");
            wx_prepayId = savedInstanceState.getString("wx_prepayId");
            courseBean = (CourseListRsp.AvailableCourseBean)savedInstanceState.getSerializable("courseBean");
            letterSelected = savedInstanceState.getBoolean("letterSelected");
            groupBuyRsp = (QueryGroupBuyPlanRsp) savedInstanceState.getSerializable("groupBuyRsp");
        } else if (getIntent() != null) {
            json = getIntent().getStringExtra("levelsBeanJson");
            planIndex = getIntent().getIntExtra("planIndex", 0);
            courseBean = (CourseListRsp.AvailableCourseBean) getIntent().getSerializableExtra("courseBean");
            letterSelected = getIntent().getBooleanExtra("letterSelected", false);
            groupBuyRsp = (QueryGroupBuyPlanRsp) getIntent().getSerializableExtra("groupBuyRsp");
        }
        // Bad JSON is only printed; levelsBean then stays null and the check below closes the
        // screen.
        if (json != null) {
            try {
                levelsBean = new Gson().fromJson(json, SmartCourseRsp.MenuPageBean.LevelsBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (levelsBean == null) {
            LogManager.e(TAG, "initData: levelsBeanJson == null");
            finish();
            return;
        }
        // planIndex must be a valid index into the level's plans, since get throws for any other
        // value; the null check below only catches a null entry.
        plansBean = levelsBean.getPlans().get(planIndex);
        if (plansBean == null) {
            LogManager.e(TAG, "initData: plansBean == null");
            finish();
            return;
        }
        // A missing course also closes the screen; setListeners sees isFinishing and loads
        // nothing.
        if (courseBean == null) {
            LogManager.e(TAG, "initData: courseBean == null!");
            finish();
        }
    }

    @Override
    public final void findViews() {
        super.findViews();
        cl_address = findViewById(R.id.cl_address);
        tv_addr_title = findViewById(R.id.tv_addr_title);
        tv_addr_name = findViewById(R.id.tv_addr_name);
        tv_addr_phone = findViewById(R.id.tv_addr_phone);
        tv_addr_address = findViewById(R.id.tv_addr_address);
        tv_addr_hint = findViewById(R.id.tv_addr_hint);
        iv_addr_location = findViewById(R.id.iv_addr_location);
        iv_addr_next = findViewById(R.id.iv_addr_next);

        cl_course = findViewById(R.id.cl_course);
        tv_cour_title = findViewById(R.id.tv_cour_title);
        tv_cour_date = findViewById(R.id.tv_cour_date);
        tv_cour_duration = findViewById(R.id.tv_cour_duration);
        iv_cour_img = findViewById(R.id.iv_cour_img);

        cl_type = findViewById(R.id.cl_type);

        cl_coupon = findViewById(R.id.cl_coupon);
        tv_discount = findViewById(R.id.tv_discount);

        tv_type_title = findViewById(R.id.tv_type_title);
        tv_type_wechat = findViewById(R.id.tv_type_wechat);
        tv_type_alipay = findViewById(R.id.tv_type_alipay);
        iv_type_wechat = findViewById(R.id.iv_type_wechat);
        iv_type_alipay = findViewById(R.id.iv_type_alipay);
        rg_type = findViewById(R.id.rg_type);
        rb_type_wechat = findViewById(R.id.rb_type_wechat);
        rb_type_alipay = findViewById(R.id.rb_type_alipay);

        tv_price = findViewById(R.id.tv_price);
        tv_pay = findViewById(R.id.tv_pay);

        // Sets the toolbar title for the purchase screen after all views are bound.
        setToolbarTitle("购买课程");
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        // A screen closed by initData for a missing extra loads nothing.
        if (isFinishing()) {
            return;
        }
        refreshCourse();
        loadAddress();
        loadCoupon(null);

        // throttleFirst drops repeat taps within one second; the picked address returns through
        // onActivityResult under REQ_CODE_SELECT_ADDRESS.
        addDisposable(RxView.clicks(cl_address).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            AddressListActivity.launch(HomePayActivity.this, REQ_CODE_SELECT_ADDRESS, 2);
        }));

        addDisposable(RxView.clicks(cl_coupon).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            // The dialog first shows the cached lists, which are null before the first load
            // finishes, and loadCoupon with the dialog then refreshes those lists without changing
            // the applied coupon.
            if (dialog == null) {
                dialog = new CouponDialog(HomePayActivity.this);
            }
            dialog.setUsableCoupons(extractCoupons(coupons, true));
            dialog.setUselessCoupons(extractCoupons(coupons, false));
            dialog.show();
            loadCoupon(dialog);
        }));

        // The checked radio button picks the path; refreshCourse checks WeChat by default, so the
        // "choose a method" toast only shows if neither button is checked.
        addDisposable(RxView.clicks(tv_pay).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            if (rb_type_wechat.isChecked()) {
                IWXAPI iwxapi = App.getInstance().getIwxapi();
                // No WeChat API object means no WeChat payment can start, so the tap ends with a
                // toast.
                if (iwxapi == null) {
                    Toast.makeText(getApplicationContext(), "微信支付出现异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The API level reported by the installed WeChat must reach this fixed minimum, or
                // the tap ends with a toast.
                if (iwxapi.getWXAppSupportAPI() < 0x22000001) {
                    Toast.makeText(getApplicationContext(), "手机不支持微信支付", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The same request type is used for WeChat and Alipay. price_paid is the order's
                // full price (getPrice); the coupon, if any, is sent as a one-element id list.
                WxOrderReq wxOrderReq = new WxOrderReq();
                wxOrderReq.setCourse_type(levelsBean.getCourse_type());
                // address is non-null here because refreshAddress keeps the pay view disabled
                // while no address is set.
                wxOrderReq.setDelivery_address(address.getDistrict() + " " + address.getAddress());
                wxOrderReq.setDelivery_name(address.getName());
                wxOrderReq.setDelivery_phone(address.getPhone());
                wxOrderReq.setDuration(plansBean.getPeriod());
                wxOrderReq.setLevel(levelsBean.getLevel());
                wxOrderReq.setPrice_paid(getPrice());
                wxOrderReq.setAlphabet_course(letterSelected);
                wxOrderReq.setGroup_buy_plan_id(groupBuyRsp == null ? null : groupBuyRsp.getId());
                if (coupon != null) {
                    List<Integer> coupons = new ArrayList<>();
                    coupons.add(coupon.getId());
                    wxOrderReq.setCoupon_list(coupons);
                }
                addDisposable(NetworkApi.getInstance().getWxOrder(wxOrderReq)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(wxOrderRsp -> {
                            // Stored before handing off to WeChat, so that when the user returns
                            // onResume finds the id and asks the server for the result.
                            wx_prepayId = wxOrderRsp.getPrepayid();
                            PayReq request = new PayReq();
                            request.appId = wxOrderRsp.getAppid();
                            request.partnerId = wxOrderRsp.getPartnerid();
                            request.prepayId = wxOrderRsp.getPrepayid();
                            request.nonceStr = wxOrderRsp.getNoncestr();
                            request.timeStamp = wxOrderRsp.getTimestamp();
                            request.packageValue = wxOrderRsp.getPackageX();
                            request.sign = wxOrderRsp.getSign();
                            iwxapi.sendReq(request);
                        }, throwable -> {
                            // Order creation failures show the error message as a toast and leave
                            // the screen as it was.
                            Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }));
            } else if (rb_type_alipay.isChecked()) {
                alipayRequestPermission();
            } else {
                Toast.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_SHORT).show();
            }
        }));

        // The icon and label of each method check the same radio button, so the group keeps a
        // single selection.
        iv_type_wechat.setOnClickListener(v -> rg_type.check(R.id.rb_type_wechat));
        tv_type_wechat.setOnClickListener(v -> rg_type.check(R.id.rb_type_wechat));
        iv_type_alipay.setOnClickListener(v -> rg_type.check(R.id.rb_type_alipay));
        tv_type_alipay.setOnClickListener(v -> rg_type.check(R.id.rb_type_alipay));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(wx_prepayId)) {
            checkWxPayResult();
        }
    }

    private void loadAddress() {
        // Calling refresh before the request shows the empty state and disables pay until an
        // address arrives.
        refreshAddress();
        addDisposable(NetworkApi.getInstance().getAddress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addresses -> {
                    // The first address in the server's list becomes the default; an empty or null
                    // list clears it.
                    if (addresses != null && addresses.size() > 0) {
                        address = addresses.get(0);
                    } else {
                        address = null;
                    }
                    refreshAddress();
                }, Throwable::printStackTrace));
    }

    /**
     * Besides filling the address card, this is what enables or disables the pay view, so every
     * change to address goes through it.
     */
    private void refreshAddress() {
        if (address == null) {
            tv_pay.setEnabled(false);
            tv_addr_name.setText("未填写");
            tv_addr_hint.setVisibility(View.VISIBLE);
        } else {
            tv_pay.setEnabled(true);
            tv_addr_hint.setVisibility(View.GONE);
            tv_addr_name.setText(address.getName());
            tv_addr_phone.setText(address.getPhone());
            tv_addr_address.setText(address.getDistrict() + " " + address.getAddress());
        }
    }

    private boolean isTrialCourse(String course_type) {
        // Only the exact course type "trial-reading" counts; it only decides which teacher image
        // is shown.
        return "trial-reading".equals(course_type);
    }

    private void refreshCourse() {
        if (levelsBean != null) {
            tv_cour_title.setText(courseBean.getName() + levelsBean.getDisplay_name());
            // Keeps the text before the first dash of the schedule label, so "A-B" shows "A"; a
            // label with no dash is shown whole.
            tv_cour_date.setText(plansBean.getGui().getLabel_schedule().split("-")[0]);
            tv_cour_duration.setText("课时 " + plansBean.getPeriod() + " 周");
            iv_cour_img.setImageResource(isTrialCourse(levelsBean.getCourse_type()) ? R.mipmap.img_teacher1 : R.mipmap.img_teacher2);
            // WeChat is pre-selected, so a payment method is always checked unless the user
            // changes it.
            rg_type.check(R.id.rb_type_wechat);
        }
    }

    private void loadCoupon(CouponDialog dialog) {
        // Coupons are queried for the logged-in user's id and the plan period, so loginRsp and its
        // user must be set before this screen loads.
        addDisposable(NetworkApi.getInstance()
                .getCourseCoupons(App.getInstance().loginRsp.getUser().getId(), plansBean.getPeriod())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(coupons -> {
                    this.coupons = coupons;
                    //筛选出可用和不可用
                    if (dialog == null) {
                        coupon = selectBestCoupon(extractCoupons(coupons, true));
                        refreshCoupon(coupon);
                    } else {
                        //如果弹出了弹框，在加载结束后刷新列表
                        dialog.setUsableCoupons(extractCoupons(coupons, true));
                        dialog.setUselessCoupons(extractCoupons(coupons, false));
                        dialog.refreshView();
                    }
                }, Throwable::printStackTrace));
    }

    private List<Coupon> filterHistoryCoupons(List<Coupon> list) {
        if (list == null) return null;
        IterableUtil.filter(list, coupon -> !coupon.isExpired() && coupon.getUsed() == 0);
        return list;
    }

    /**
     * Splits a coupon list into the usable or the unusable half; a null list gives null, which the
     * dialog receives before the first load.
     */
    private List<Coupon> extractCoupons(List<Coupon> list, boolean usable) {
        if (list == null) return null;
        String courseTye = levelsBean.getCourse_type();
        int duration = plansBean.getPeriod();
        // A group-buy plan that allows no coupon leaves every coupon unusable.
        boolean allowed = groupBuyRsp == null || groupBuyRsp.isAllow_use_coupon();
        // With usable true a coupon is kept when allowed and isAvailable both hold; with false the
        // rest is kept, so each coupon lands in exactly one half. For a group-buy plan that
        // forbids coupons allowed is false, every test is false, and all coupons go to the
        // unusable half.
        list = IterableUtil.extract(list,
                coupon -> (allowed && coupon.isAvailable()) == usable);
        return list;
    }

    private Coupon selectBestCoupon(List<Coupon> usableCoupons) {
        // Takes the first usable coupon in the server's order; amounts are not compared.
        return (usableCoupons == null || usableCoupons.size() == 0) ? null : usableCoupons.get(0);
    }

    private void refreshCoupon(Coupon coupon) {
        if (coupon == null) {
            tv_discount.setText("暂无可用");
            tv_discount.setTextColor(getResources().getColor(R.color.dark));
            // With no coupon the shown price is the full getPrice.
            tv_price.setText("¥ " + GkidUtils.getPrice(getPrice()));
        } else {
            tv_discount.setText("立减" + GkidUtils.getPrice(coupon.getAmount()));
            tv_discount.setTextColor(getResources().getColor(R.color.red));
            // The coupon amount is subtracted only for display: a price of 19900 with a 5000
            // coupon shows GkidUtils.getPrice(14900).
            tv_price.setText("¥ " + GkidUtils.getPrice(getPrice() - coupon.getAmount()));
        }
    }

    /**
     * The full price of the order: the group-buy price when bought as a group buy, else the plan's.
     */
    private int getPrice() {
        // Both prices come from the server, in the units it sends; refreshCoupon subtracts coupon
        // amounts in the same units.
        return groupBuyRsp != null ? groupBuyRsp.getPrice() : plansBean.getPrice();
    }

    private void checkWxPayResult() {
        // Sends the stored prepay id; an unpaid answer does nothing, so the screen stays open and
        // the next onResume asks again.
        addDisposable(NetworkApi.getInstance().getWxPayNotify(new WxPayNotifyReq(wx_prepayId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wxPayNotifyRsp -> {
                    if (wxPayNotifyRsp.isIs_paid()) {
                        EventBus.getDefault().post(new PayEvent());
                        HomePayResultActivity.launch(HomePayActivity.this, levelsBean, planIndex);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, throwable -> {
                    // Errors with no message or with a message starting with this fixed prefix are
                    // not shown; any other error is shown as a toast.
                    if (throwable.getMessage() == null || !throwable.getMessage().startsWith("unknown error, mesg='NoneType'")) {
                        Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }



    // > AlipayPermission start
    public void alipayRequestPermission() {
        // If both storage write and phone state access are already granted, Alipay starts at once;
        // otherwise both are requested together.
        RxPermissions rxPermissions = new RxPermissions(this);
        boolean writeGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean phoneNumberGranted = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE);
        if (writeGranted && phoneNumberGranted) {
            alipay();
        } else {
            Disposable permissionDisposable = rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // RxPermissions emits true only when every requested permission was
                            // granted; a refusal offers the app's system settings instead.
                            if (aBoolean) {
                                alipay();
                            } else {
                                new AlertDialog.Builder(HomePayActivity.this)
                                        .setTitle("授权访问")
                                        .setMessage("支付宝支付需要访问存储和手机号，是否去授权？")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens this app's details page in the system
                                                // settings, where the user can grant the permissions
                                                // by hand.
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
            addDisposable(permissionDisposable);
        }
    }

    /**
     * 支付宝支付业务
     */
    public void alipay() {
        // Same request as the WeChat path but sent to the Alipay order endpoint, whose response
        // body is the signed order string for the SDK.
        WxOrderReq wxOrderReq = new WxOrderReq();
        wxOrderReq.setCourse_type(levelsBean.getCourse_type());
        wxOrderReq.setDelivery_address(address.getDistrict() + " " + address.getAddress());
        wxOrderReq.setDelivery_name(address.getName());
        wxOrderReq.setDelivery_phone(address.getPhone());
        wxOrderReq.setDuration(plansBean.getPeriod());
        wxOrderReq.setLevel(levelsBean.getLevel());
        wxOrderReq.setPrice_paid(getPrice());
        wxOrderReq.setAlphabet_course(letterSelected);
        wxOrderReq.setGroup_buy_plan_id(groupBuyRsp == null ? null : groupBuyRsp.getId());
        if (coupon != null) {
            List<Integer> coupons = new ArrayList<>();
            coupons.add(coupon.getId());
            wxOrderReq.setCoupon_list(coupons);
        }
        addDisposable(NetworkApi.getInstance().getAlipayOrder(wxOrderReq)
                .map(new Function<ResponseBody, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(ResponseBody orderInfo) throws Exception {
                        // payV2 waits for the user to finish in Alipay, with true asking the SDK
                        // to show its loading UI; it sits in map, before the hop to the main
                        // thread, so it runs on the thread that delivers the order response.
                        PayTask alipay = new PayTask(HomePayActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo.string(), true);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Logs the SDK's raw result map before it is checked.
                    Log.i("msp", result.toString());
                    checkAlipayResult(result);
                }, throwable -> {
                    Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                })
        );
    }

    private void checkAlipayResult(Map<String, String> payResult) {
        // Only result status "9000" goes on to the server; any other status shows the SDK's memo
        // text as a toast.
        if (!"9000".equals(payResult.get("resultStatus"))) {
            Toast.makeText(getApplicationContext(), payResult.get("memo"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole SDK result map goes to the server, and only its is_paid answer closes the
        // screen as a successful purchase.
        addDisposable(NetworkApi.getInstance().getAlipayNotify(payResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(alipayNotifyRsp -> {
                    if (alipayNotifyRsp.isIs_paid()) {
                        EventBus.getDefault().post(new PayEvent());
                        HomePayResultActivity.launch(HomePayActivity.this, levelsBean, planIndex);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, throwable -> {
                    Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                })
        );
    }

    // < AlipayPermission end

    @Override
    public void onFootClick() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_pay;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful address pick with data is used; an empty jsonAddress keeps the current
        // address.
        if (requestCode == REQ_CODE_SELECT_ADDRESS && resultCode == RESULT_OK && data != null) {
            String jsonAddress = data.getStringExtra("jsonAddress");
            if (!TextUtils.isEmpty(jsonAddress)) {
                address = new Gson().fromJson(jsonAddress, Address.class);
                refreshAddress();
            }
        }
    }

    @Override
    public void onItemClick(Coupon coupon) {
        this.coupon = coupon;
        refreshCoupon(coupon);
        if (dialog != null)
            dialog.dismiss();
    }
}
