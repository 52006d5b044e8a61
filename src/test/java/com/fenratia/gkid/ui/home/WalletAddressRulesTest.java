/*
 * Tests for the coupon wallet and the address book, both reached from the "me" tab of a signed-in
 * main screen. The wallet tests check which coupons appear in the usable list and which in the
 * history list it opens. The address tests save an incomplete form, edit an address and delete it.
 * Results are checked through the rows found in each list, the form's field errors and the
 * requests the backend received.
 */
package com.fenratia.gkid.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.address.AddAddressActivity;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.ui.me.coupon.CouponListActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The coupon wallet's usable and history lists, the address form's checks, editing and deleting. */
public class WalletAddressRulesTest extends HomeMallTestCase {

    /**
     * Signs in before the main screen is started, so the "me" tab opens with its signed-in
     * entries.
     */
    private MainActivity meTab() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        return main;
    }

    @Test
    public void expiredAndUsedCouponsAreHistoryAndOpenNothing() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.ll_coupon).performClick();
        CouponListActivity wallet = next(main, CouponListActivity.class);
        View usable = wallet.findViewById(R.id.xRecyclerView);
        // Waits for the usable list to load before checking that the expired and used coupons are
        // left out of it.
        waitFor(() -> find(usable, "新用户优惠券") != null);
        assertNull(find(usable, "过期优惠券"));
        assertNull(find(usable, "已用优惠券"));

        // The row at the end of the usable list opens a second CouponListActivity that shows only
        // the history.
        tap(usable, "查看历史优惠券");
        CouponListActivity history = next(wallet, CouponListActivity.class);
        View old = history.findViewById(R.id.xRecyclerView);
        waitFor(() -> find(old, "过期优惠券") != null);
        // History rows show their status labels, and tapping an expired coupon starts nothing.
        assertNotNull(find(old, "已失效"));
        assertNotNull(find(old, "已使用"));
        assertNull(find(old, "新用户优惠券"));
        tap(old, "过期优惠券");
        assertNull("an expired coupon opens no course", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addressFormNamesTheFirstMissingFieldAndSendsNothing() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.ll_address).performClick();
        AddressListActivity list = next(main, AddressListActivity.class);
        tap(list.findViewById(R.id.toolbar), "添加新地址");
        AddAddressActivity add = next(list, AddAddressActivity.class);

        // Each save names only the first empty field, and filling it moves the error on to the
        // next one: receiver, then phone, then area. The pauses keep each save click from being
        // dropped as a repeat.
        tap(add.findViewById(R.id.toolbar), "保存");
        assertEquals("请填写收货人", String.valueOf(((TextView) add.findViewById(R.id.et_name)).getError()));
        ((EditText) add.findViewById(R.id.et_name)).setText("李先生");
        Thread.sleep(1100);
        tap(add.findViewById(R.id.toolbar), "保存");
        assertNull(((TextView) add.findViewById(R.id.et_name)).getError());
        assertEquals("请填写手机号码", String.valueOf(((TextView) add.findViewById(R.id.et_phone_no)).getError()));
        ((EditText) add.findViewById(R.id.et_phone_no)).setText("13900000000");
        Thread.sleep(1100);
        tap(add.findViewById(R.id.toolbar), "保存");
        assertEquals("请选择所在地区", String.valueOf(((TextView) add.findViewById(R.id.tv_area)).getError()));
        idle(100);
        // With the area still missing, the page stays open and no POST is sent to the address
        // endpoint.
        assertFalse(add.isFinishing());
        assertTrue(calls("gkids/user/address").stream().noneMatch(call -> call.method.equals("POST")));
    }

    @Test
    public void editedAddressIsUpdatedAndTheDeletedDefaultEmptiesTheBook() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.ll_address).performClick();
        ActivityController<AddressListActivity> list = open(main, AddressListActivity.class);
        View rows = list.get().findViewById(R.id.recyclerView);
        waitFor(() -> find(rows, "王女士") != null);

        // Without a row index, findViewById returns the first row's edit button, and the form
        // opens filled in from that address.
        list.get().findViewById(R.id.recyclerView).findViewById(R.id.iv_edit).performClick();
        AddAddressActivity edit = next(list.get(), AddAddressActivity.class);
        assertEquals("上海市 徐汇区", text(edit, R.id.tv_area));
        ((EditText) edit.findViewById(R.id.et_name)).setText("王女士收");
        tap(edit.findViewById(R.id.toolbar), "保存");
        waitFor(edit::isFinishing);
        // Saving the edited form sends the new name in the body of the request for address 1, and
        // pausing and resuming the list reloads it.
        assertTrue(awaitCall("gkids/user/address/default/1").body.contains("\"name\":\"王女士收\""));
        list.pause().resume();
        waitFor(() -> find(rows, "王女士收") != null);

        rows.findViewById(R.id.tv_delete).performClick();
        // Deleting sends a POST for address 1; with the only address gone, the list shows its
        // empty view.
        assertEquals("POST", awaitCall("gkids/user/address/1").method);
        waitFor(() -> list.get().findViewById(R.id.ev_empty).getVisibility() == View.VISIBLE);
        assertNull(find(rows, "王女士收"));
    }
}
