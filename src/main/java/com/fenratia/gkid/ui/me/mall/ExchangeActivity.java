/*
 * Drives the points-exchange order screen for one item, given by the "itemId" extra. onCreate
 * loads the item, the first saved address and the star balance in parallel. Each response fills
 * the fields item and address, and the views are redrawn from those fields. The pay button stays
 * disabled until an address is present. A purchase takes two network calls in order:
 * calculatePrice returns an orderRequestId, a confirm dialog shows the price, and only after
 * confirmation does createAndPay send that id with the receiver details. An ExcangeFinishEvent on
 * the bus closes the screen.
 */
package com.fenratia.gkid.ui.me.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.utils.JsonUtils;
import shared.app.core.ui.me.mall.AddressClickHandler;
import shared.app.core.ui.me.mall.AddressErrorHandler;
import shared.app.core.ui.me.mall.DialogCancelHandler;
import shared.app.core.ui.me.mall.ExchangeErrorHandler;
import shared.app.core.ui.me.mall.ItemInfoErrorHandler;
import shared.app.core.ui.me.mall.PayErrorHandler;
import shared.app.core.ui.me.mall.PaySuccessHandler;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.mall.CalculatePriceReq;
import com.fenratia.gkid.network.mall.CalculatePriceRsp;
import com.fenratia.gkid.network.mall.ItemInfoRsp;
import com.fenratia.gkid.network.user.Address;
import com.fenratia.gkid.network.user.GillyStarRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.GrowingStarHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 1.获取地址 ->用户设置地址
 * 2.获取商品详情
 * 3.创建交易单，计算价格
 * 4.创建订单，到达支付页面
 * 5.执行支付
 */
public class ExchangeActivity extends BaseActivity {

    public static final String TAG = ExchangeActivity.class.getSimpleName();
    /**
     * Request code for the address-picker result. onActivityResult accepts only this code and
     * reads the chosen address from the "jsonAddress" extra.
     */
    private static final int REQ_CODE_SELECT_ADDRESS = 1;
    private ConstraintLayout cl_address;
    private TextView tv_addr_title;  //收货信息
    private TextView tv_addr_name;   //姓名
    private TextView tv_addr_phone;  //手机号
    private TextView tv_addr_address;  //详细地址
    private TextView tv_addr_hint;
    private ImageView iv_addr_location; // 定位icon
    private ImageView iv_addr_next; // 下一个icon

    private ImageView iv_avatar;  // 头像
    private TextView tv_title;           // 标题
    private TextView tv_price_gilly_star;
    private ImageView iv_minus;     // 减
    private TextView tv_count;
    private ImageView iv_plus;      // 加
    private TextView tv_price;
    private TextView tv_gilly_star;
    private TextView tv_pay;

    /**
     * Null until an address is loaded or picked. refreshAddress keys the pay button's enabled
     * state on this field.
     */
    private Address address;
    /**
     * First item of the item-info response. getSku and prepare read its first SKU.
     */
    private ItemInfoRsp.DataBean.ItemsBean item;

    private String itemId;

    public static void launch(Context context, String itemId) {
        Intent starter = new Intent(context, ExchangeActivity.class);
        starter.putExtra("itemId", itemId);
        context.startActivity(starter);
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange;
    }

    @Override
    public void findViews() {
        super.findViews();
        cl_address = findViewById(R.id.cl_address);
        tv_addr_title = findViewById(R.id.tv_addr_title);
        tv_addr_name = findViewById(R.id.tv_addr_name);
        tv_addr_phone = findViewById(R.id.tv_addr_phone);
        tv_addr_address = findViewById(R.id.tv_addr_address);
        tv_addr_hint = findViewById(R.id.tv_addr_hint);
        iv_addr_location = findViewById(R.id.iv_addr_location);
        iv_addr_next = findViewById(R.id.iv_addr_next);

        iv_avatar = findViewById(R.id.iv_avatar);
        tv_title = findViewById(R.id.tv_title);
        tv_price_gilly_star = findViewById(R.id.tv_price_gilly_star);
        iv_minus = findViewById(R.id.iv_minus);
        tv_count = findViewById(R.id.tv_count);
        iv_plus = findViewById(R.id.iv_plus);
        tv_price = findViewById(R.id.tv_price);
        tv_gilly_star = findViewById(R.id.tv_gilly_star);
        tv_pay = findViewById(R.id.tv_pay);
    }

    @Override
    public void setListeners() {
        //跳转
        addDisposable(RxView.clicks(cl_address).throttleFirst(1, TimeUnit.SECONDS).subscribe(new AddressClickHandler(this)));
        //支付
        addDisposable(RxView.clicks(tv_pay).throttleFirst(1, TimeUnit.SECONDS).subscribe(ignored -> prepare()));
        //加
        addDisposable(RxView.clicks(iv_plus).throttleFirst(1, TimeUnit.SECONDS).subscribe(ignored -> {
            // The displayed count in tv_count is the only stored quantity, so each tap parses it
            // back from the view.
            ItemInfoRsp.DataBean.ItemsBean.ItemSkusBean itemSkusBean = getSku();
            if (itemSkusBean == null) {
                return;
            }
            int count = Integer.valueOf(tv_count.getText().toString());
            // Caps the quantity at the SKU stock. With a stock of 3 and a unit price of 20, a
            // count of 2 becomes 3 and the total shows 60, and further taps change nothing.
            if (count >= itemSkusBean.getSkuStock()) {
                return; //超过库存上限
            }
            count++;
            tv_price.setText(String.valueOf(itemSkusBean.getPriceGillyStar() * count));
            tv_count.setText(String.valueOf(count));
        }));
        //减
        addDisposable(RxView.clicks(iv_minus).throttleFirst(1, TimeUnit.SECONDS).subscribe(ignored -> {
            ItemInfoRsp.DataBean.ItemsBean.ItemSkusBean itemSkusBean = getSku();
            if (itemSkusBean == null) {

                return;
            }
            int count = Integer.valueOf(tv_count.getText().toString());
            // The floor is 1. At 1 the count stays 1, and the total is still rewritten as unit
            // price times 1.
            if (count > 1) {
                count--;
            }
            tv_price.setText(String.valueOf(itemSkusBean.getPriceGillyStar() * count));
            tv_count.setText(String.valueOf(count));
        }));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("确认订单");
        itemId = getIntent().getStringExtra("itemId");
        // With no item id the method returns before any loading, so the screen keeps its layout
        // defaults and pay stays unusable.
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        loadItemInfo();//获取商品详情
        loadAddress(); //获取默认地址
        loadGillyStar();//获取成长星数量

        // Shows the cached star balance at once. loadGillyStar replaces the text when the network
        // result arrives.
        GillyStarRsp gillyStarRsp = GrowingStarHelper.get(getApplicationContext());
        if (gillyStarRsp != null) {
            tv_gilly_star.setVisibility(View.VISIBLE);
            tv_gilly_star.setText(JsonUtils.newStringBuilder("现有").append(gillyStarRsp.getStar_num()).toString());
        } else {
            tv_gilly_star.setVisibility(View.GONE);
        }
    }

    /**
     * 获取成长星
     */
    private void loadGillyStar() {
        // saveAndSync wraps the request. The result is observed on the main thread because the
        // callbacks write to views, and both a null result and an error blank the balance text.
        addDisposable(GrowingStarHelper.saveAndSync(getApplicationContext(), NetworkApi.getInstance().getGillyStar())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (rsp != null) {
                        tv_gilly_star.setText(JsonUtils.newStringBuilder("现有").append(rsp.getStar_num()).toString());
                    } else {
                        tv_gilly_star.setText("");
                    }
                }, throwable -> {
                    tv_gilly_star.setText("");
                    LogUtil.e(TAG, "loadGillyStar() ", throwable);
                }));
    }

    /**
     * 加载数据
     */
    private void loadItemInfo() {
        List<String> ids = new ArrayList<>(1);
        ids.add(itemId);
        addDisposable(NetworkApi.getInstance().getItemsInfo(ids)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // Only code "0" together with msg "success" counts as success. Any other
                    // response is dropped silently, which leaves item null and prepare showing its
                    // failure toast.
                    if (rsp == null || !"0".equals(rsp.getCode()) || !"success".equals(rsp.getMsg())) {
                        return;
                    }
                    if (rsp.getData().getItems() == null
                            || rsp.getData().getItems().isEmpty()) {
                        return;
                    }
                    // Only the first returned item is kept, because the request asks for the
                    // single itemId.
                    item = rsp.getData().getItems().get(0);
                    refreshMall();
                }, ItemInfoErrorHandler.INSTANCE));
    }

    private void loadAddress() {
        // Draws the empty-address state first, so pay is disabled while the request is in flight.
        refreshAddress();
        addDisposable(NetworkApi.getInstance()
                .getAddress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addresses -> {
                    if (addresses != null && addresses.size() > 0) {
                        // The first address in the list is used as the default. An empty or null
                        // list clears any address shown before.
                        address = addresses.get(0);
                    } else {
                        address = null;
                    }
                    refreshAddress();
                }, AddressErrorHandler.INSTANCE));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //地址选择返回
        if (requestCode == REQ_CODE_SELECT_ADDRESS) {
            if (resultCode == RESULT_OK && data != null) {
                String addressStr = data.getStringExtra("jsonAddress");
                if (!TextUtils.isEmpty(addressStr)) {
                    // A picked address replaces the loaded one, and refreshAddress re-enables pay.
                    address = (Address) JsonUtils.fromJson(addressStr, Address.class);
                    refreshAddress();
                }
            }
        }
    }

    //计算价格
    private void prepare() {
        ItemInfoRsp.DataBean.ItemsBean.ItemSkusBean itemSkusBean = getSku();
        if (itemSkusBean == null) {
            Toast.makeText(this, "订单信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String itemId = item.getItemId();
        String skuId = itemSkusBean.getSkuId();
        // The quantity is read from the view at this moment. That value is frozen into itemBeans,
        // which is passed on unchanged to the confirm dialog and to pay.
        int count = Integer.valueOf(tv_count.getText().toString());

        List<CalculatePriceReq.ItemBean> itemBeans = new ArrayList<>(1);
        itemBeans.add(new CalculatePriceReq.ItemBean(itemId, skuId, count));
        addDisposable(NetworkApi.getInstance()
                .calculatePrice(itemBeans)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (rsp == null
                            || !"0".equals(rsp.getCode())
                            || !"success".equals(rsp.getMsg())
                            || rsp.getData() == null) {
                        String errorMessage = "创建订单失败";
                        if (rsp != null && !TextUtils.isEmpty(rsp.getMsg())) {
                            errorMessage = rsp.getMsg();
                        }
                        // Throwing inside the RxJava success callback sends the error to the
                        // subscriber's error consumer, ExchangeErrorHandler. The message is the
                        // server msg when present, or "创建订单失败".
                        throw new RuntimeException(errorMessage);
                    }
                    showConformDialog(rsp.getData(), itemBeans);
                }, new ExchangeErrorHandler(this)));
    }

    //创建订单计算价格成功后显示确认弹窗，点击确认支付后创建订单到达支付页面执行支付
    private void showConformDialog(CalculatePriceRsp.DataBean data, List<CalculatePriceReq.ItemBean> itemBeans) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_bottom_full);
        View view = View.inflate(this, R.layout.dialog_exchange, null);
        builder.setView(view);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_conform = view.findViewById(R.id.tv_conform);

        // The dialog shows payedPrice from the calculatePrice response, not the total computed on
        // screen.
        tv_msg.setText(JsonUtils.newStringBuilder("该商品需要消耗").append(data.getPayedPrice()).append("枚成长星\n是否确认兑换").toString());

        AlertDialog dialog = builder.create();
        tv_cancel.setOnClickListener(new DialogCancelHandler(dialog));
        tv_conform.setOnClickListener(v -> {
            // The dialog is dismissed before the request starts. A second order needs a new pay
            // tap, which runs calculatePrice again.
            dialog.dismiss();
            pay(data.getOrderRequestId(), itemBeans);
        });
        dialog.show();
    }

    //创建订单
    private void pay(String orderRequestId, List<CalculatePriceReq.ItemBean> itemBeans) {
        // Assumes address is non-null. That holds because refreshAddress only enables tv_pay once
        // an address is set.
        String username = address.getName();
        String receiverPhone = address.getPhone();
        // This local variable shadows the field, so this.address is needed here. The receiver
        // address is "district address", the same format refreshAddress displays.
        String address = this.address.getDistrict() + " " + this.address.getAddress();

        addDisposable(NetworkApi.getInstance()
                .createAndPay(orderRequestId, username, receiverPhone, address, itemBeans)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PaySuccessHandler(this), new PayErrorHandler(this)));
    }

    /**
     * 刷新地址内容
     */
    private void refreshAddress() {
        // Controls both the address card and the pay button. Every path that changes the field
        // address calls this method afterwards.
        if (address == null) {
            tv_pay.setEnabled(false);
            tv_addr_name.setText("未填写");
            tv_addr_hint.setVisibility(View.VISIBLE);
            tv_addr_phone.setText("");
            tv_addr_address.setText("");
        } else {
            tv_pay.setEnabled(true);
            tv_addr_hint.setVisibility(View.GONE);
            tv_addr_name.setText(address.getName());
            tv_addr_phone.setText(address.getPhone());
            tv_addr_address.setText(address.getDistrict() + " " + address.getAddress());
        }
    }

    /**
     * 刷新商品内容
     */
    private void refreshMall() {
        // Does nothing until an item with at least one SKU is loaded.
        ItemInfoRsp.DataBean.ItemsBean.ItemSkusBean itemSkusBean = getSku();
        if (itemSkusBean == null) {
            return;
        }
        GlideUtils.showImage(iv_avatar, item.getMainImage());//显示商品头像
        tv_title.setText(item.getItemTitle());//标题
        tv_price_gilly_star.setText(String.valueOf(itemSkusBean.getPriceGillyStar()));
        // Keeps the quantity already in tv_count, which starts at the layout default, and
        // recomputes the total as unit price times that count.
        int count = Integer.valueOf(tv_count.getText().toString());
        tv_price.setText(String.valueOf(itemSkusBean.getPriceGillyStar() * count));
        tv_count.setText(String.valueOf(count));


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ExcangeFinishEvent event) {
        finish();
    }

    /**
     * 订单规格
     */
    private ItemInfoRsp.DataBean.ItemsBean.ItemSkusBean getSku() {
        // Only the first SKU is ever used, so items with several SKUs are exchanged as their first
        // one.
        if (isEmpty()) {
            return null;
        }
        return item.getItemSkus().get(0);
    }

    private boolean isEmpty() {
        return item == null
                || item.getItemSkus() == null
                || item.getItemSkus().isEmpty();
    }
}
