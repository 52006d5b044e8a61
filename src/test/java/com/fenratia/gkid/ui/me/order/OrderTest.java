/*
 * Checks the order screens of a signed-in user through MeTestCase's helpers, in four tests. The
 * first two cover the older course order list with its detail and tracking screens, and the
 * tracking screen rebuilt from a saved state. The third covers the newer tabbed list: course and
 * mall tabs, an order's delivery and summary tabs, and a change of delivery address sent back
 * through an activity result. The last test replaces two backend answers with answer() to make a
 * group-buy order, and checks its invite link and seats. Screens are driven by tap, next and
 * openByH5, and rows are found by their text after layout().
 */
package com.fenratia.gkid.ui.me.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.AddAddress;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.MeTestCase;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.ui.me.mall.MallExpressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

/**
 * Orders: the older course order screens (list, detail, tracking) and the newer ones (course and
 * mall tabs, an order's delivery and summary, a mall order's delivery).
 */
public class OrderTest extends MeTestCase {

    /**
     * Every test signs in with this number, so the backend's data for it (order 501 among it)
     * underlies the counts and texts below.
     */
    private static final String PHONE = "13800000003";

    @Test
    public void courseOrderListOpensDetailAndTracking() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        // showMe gives the me tab, and its order entry starts the older order list.
        tap(showMe(main).getView().findViewById(R.id.ll_order));
        MyOrderActivity orders = next(main, MyOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.rv_order);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Lays the screen out so the list's rows exist as children before they are searched by
        // text.
        layout(orders);
        assertEquals("支付金额：¥999.00", withText(list, "支付金额：¥999.00").getText().toString());
        withText(list, "2024.12.30");

        tap(list.getChildAt(0).findViewById(R.id.tv_detail));
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        // The detail shows the list price 1299.00, less the discount of 300.00, giving the 999.00
        // paid that the list row showed.
        assertEquals("1299.00", text(detail, R.id.tv_price));
        assertEquals("300.00", text(detail, R.id.tv_discount));
        assertEquals("999.00", text(detail, R.id.tv_paid));
        assertEquals("501", text(detail, R.id.tv_order_id));
        assertEquals("启蒙班", text(detail, R.id.tv_level));

        // Detail and tracking are both opened from the same first row, so both starts come from
        // the order list.
        tap(list.getChildAt(0).findViewById(R.id.tv_express));
        ExpressActivity express = next(orders, ExpressActivity.class);
        // The tracking number loads asynchronously, so the test waits for it.
        waitFor(() -> text(express, R.id.tv_express_no).equals("运单号: SF1234567890"));
        assertEquals("王女士", text(express, R.id.tv_recipient_name));
        assertTrue(express.findViewById(R.id.tv_express_detail).isEnabled());
    }

    @Test
    public void trackingPageKeepsItsOrderWhenRecreated() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        tap(showMe(main).getView().findViewById(R.id.ll_order));
        MyOrderActivity orders = next(main, MyOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.rv_order);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout(orders);
        tap(list.getChildAt(0).findViewById(R.id.tv_express));
        // The intent is taken instead of the activity so the test can build the tracking screen
        // twice itself.
        Intent intent = shadowOf(orders).getNextStartedActivity();

        // Sets up one instance and saves its state, then builds a second instance from the same
        // intent and bundle, as a recreation does. The second must not finish and must load the
        // tracking again.
        ActivityController<ExpressActivity> controller = Robolectric.buildActivity(ExpressActivity.class, intent).setup();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        ExpressActivity again = Robolectric.buildActivity(ExpressActivity.class, intent).setup(saved).get();
        assertFalse(again.isFinishing());
        waitFor(() -> text(again, R.id.tv_express_no).equals("运单号: SF1234567890"));
    }

    @Test
    public void newerOrderScreensShowDeliveryChangeTheAddressAndTrackMallOrders() throws Exception {
        signIn(PHONE);
        AddAddress home = new AddAddress();
        home.setName("李先生");
        home.setPhone("13900000000");
        home.setDistrict("北京市 海淀区");
        home.setAddress("中关村大街1号");
        // blockingFirst waits for the add to complete, so a second address exists before the
        // address list is opened.
        NetworkApi.getInstance().addAddress(home).blockingFirst();
        startMain();
        MyOrderV2Activity orders = openByH5(MyOrderV2Activity.class, "{}");
        ViewPager pages = orders.findViewById(R.id.viewPager);
        // Exactly two tabs: course orders first, then mall orders.
        assertEquals(2, pages.getAdapter().getCount());

        // course tab: the order row leads to its delivery
        RecyclerView courseOrders = (RecyclerView) pages.getChildAt(0).findViewById(R.id.xRecyclerView);
        // One order plus two non-order rows of the list.
        waitFor(() -> courseOrders.getAdapter().getItemCount() == 1 + 2);
        layout(orders);
        // The text's parent is the whole row, which is what takes the tap.
        tap((View) withText(courseOrders, "英语系统课").getParent());
        SystemCourseOrderActivity order = next(orders, SystemCourseOrderActivity.class);
        ViewPager tabs = order.findViewById(R.id.viewPager);
        RecyclerView delivery = (RecyclerView) tabs.getChildAt(0).findViewById(R.id.xRecyclerView);
        // Two delivery records plus the same two non-order rows.
        waitFor(() -> delivery.getAdapter().getItemCount() == 2 + 2);
        layout(order);
        withText(delivery, "上海市 徐汇区 漕溪北路1号");

        // change the address: confirm, pick one in the address list, the delivery shows it
        tap(withText(delivery, "修改地址"));
        // The latest dialog is the change-address confirmation, and tv_update goes on to pick an
        // address.
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.tv_update));
        assertFalse(confirm.isShowing());
        // The order screen asks for an address with startActivityForResult. The test builds the
        // address list from that intent and later hands its result back with receiveResult, which
        // runs the order screen's result handling.
        Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        RecyclerView addressList = addresses.findViewById(R.id.recyclerView);
        waitFor(() -> addressList.getAdapter().getItemCount() == 2);
        layout(addresses);
        tap((View) withText(addressList, "李先生").getParent());
        assertTrue(addresses.isFinishing());
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        // The toast marks the update as done, and the request to order 501's delivery address
        // carries the new street.
        waitFor(() -> "地址修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(last("gkids/user/purchase/501/delivery_addr").body.contains("中关村大街1号"));
        // Laid out again so the rebound rows show the changed address.
        layout(order);
        withText(delivery, "北京市 海淀区 中关村大街1号");
        // The name and phone are joined by three spaces.
        withText(delivery, "李先生   13900000000");

        // summary tab: no group buy for this order
        View summary = tabs.getChildAt(1);
        assertEquals("¥999.00", ((TextView) summary.findViewById(R.id.tv_price)).getText().toString());
        // The summary repeats the ¥999.00 paid, and with no group buy its avatar stays hidden.
        assertFalse(summary.findViewById(R.id.iv_group_buy_avatar1).isShown());

        // mall tab: the order row leads to its delivery page
        RecyclerView mallOrders = (RecyclerView) pages.getChildAt(1).findViewById(R.id.xRecyclerView);
        // The mall tab: one order plus the list's two extra rows.
        waitFor(() -> mallOrders.getAdapter().getItemCount() == 1 + 2);
        layout(orders);
        tap((View) withText(mallOrders, "英语单词卡片").getParent());
        MallExpressActivity mallExpress = next(orders, MallExpressActivity.class);
        waitFor(() -> text(mallExpress, R.id.tv_express_no).equals("运单号: SF1234567890"));
        assertEquals("王女士", text(mallExpress, R.id.tv_recipient_name));
    }

    @Test
    public void groupBuyOrderInvitesFriendsAndShowsItsSeats() throws Exception {
        signIn(PHONE);
        // Only the purchased list and group buy gb1 are replaced. Every other key returns null and
        // so uses the stock data. The order has group_buy_id gb1, which links the two answers.
        answer(key -> key.equals("gkids/user/purchased") ? new MockResponse().setBody("[{\"id\":502,\"course_type\":\"reading\","
                + "\"level\":1,\"duration_in_week\":26,\"price_paid\":49900,\"created_time\":\"2025-01-02 10:00:00\","
                + "\"group_buy_id\":\"gb1\",\"show_delivery\":true,\"course_type_description\":\"拼团系统课\"}]")
                : key.equals("gkids/user/group_buy/gb1") ? new MockResponse().setBody("{\"group_buy_url\":"
                + "\"https://www.eduapp.example/app/group.html?id=gb1\",\"seats\":[{\"avatar_url\":"
                + "\"https://app.eduapp.example/static/avatar_1.png\"}]}") : null);
        startMain();
        MyOrderV2Activity orders = openByH5(MyOrderV2Activity.class, "{}");
        RecyclerView courseOrders = (RecyclerView) ((ViewPager) orders.findViewById(R.id.viewPager)).getChildAt(0)
                .findViewById(R.id.xRecyclerView);
        waitFor(() -> courseOrders.getAdapter().getItemCount() == 1 + 2);
        layout(orders);
        View row = (View) withText(courseOrders, "拼团系统课").getParent();
        tap(row.findViewById(R.id.tv_invite));
        // The invite screen starts asynchronously, so the test waits until an intent is queued and
        // then takes it. Its url is the group_buy_url from the answer.
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent invite = shadowOf(orders).getNextStartedActivity();
        assertEquals("https://www.eduapp.example/app/group.html?id=gb1", invite.getStringExtra("url"));

        // Opening the order's summary shows the group-buy section. With one seat, only the first
        // avatar is shown.
        tap(row);
        SystemCourseOrderActivity order = next(orders, SystemCourseOrderActivity.class);
        View summary = ((ViewPager) order.findViewById(R.id.viewPager)).getChildAt(1);
        waitFor(() -> summary.findViewById(R.id.cl_group_buy).getVisibility() == View.VISIBLE);
        assertTrue(summary.findViewById(R.id.iv_group_buy_avatar1).isShown());
        assertFalse(summary.findViewById(R.id.iv_group_buy_avatar2).isShown());
    }

    /**
     * Reads through the activity's own findViewById, which fails with a cast error if the id is
     * not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
