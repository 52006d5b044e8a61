/*
 * Checks the rules and failure paths behind the mall through MallTestCase helpers such as
 * openMall, openExchange and openGrowingStars, against the same backend, whose requests are
 * counted by key with count and read with last. The cases are the sign-in guard on the mall
 * button, which pages a detail web view will answer for the token, paying with an empty address
 * book, the star-rain dialog shown once per period, the report sent when the star game ends early,
 * and the poster share with and without the chat app. Several tests rely on the backend's data,
 * e.g. seven mall items and five award records.
 */
package com.fenratia.gkid.ui.me.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.AddAddress;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.ui.me.gilly.GrowingStarActivity;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the mall's jobs rest on. */
public class MallRulesTest extends MallTestCase {

    @Test
    public void signedOutTheMallButtonAsksToSignInFirst() throws Exception {
        // Not signed in here, so the mall button must start nothing and show a dialog asking to
        // sign in.
        GrowingStarActivity stars = openGrowingStars();
        stars.findViewById(R.id.tv_mall).performClick();
        assertNull(shadowOf(stars).getNextStartedActivity());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // text reads the dialog's tv_msg from its decor view.
        assertTrue(text(guide.getWindow().getDecorView(), R.id.tv_msg).contains("请先登录"));
    }

    @Test
    public void theItemPageGivesTheTokenOnlyToPagesOfItsOwnHost() throws Exception {
        MallActivity mall = openMall();
        RecyclerView list = mall.findViewById(R.id.xrv_mall);
        // The list fills asynchronously; seven is the backend's item count, and waiting for it
        // ensures row 2 exists.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        row(list, 2).performClick();
        MallDetailActivity detail = next(mall, MallDetailActivity.class);
        WebView page = detail.findViewById(R.id.wv_content);
        // a link takes the view to another site, which then asks for the token
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://ads.example.net/offer.html");
        assertEquals("https://ads.example.net/offer.html", shadowOf(page).getLastLoadedUrl());
        // The foreign page asks for the token; after idling, the last loaded URL is still that
        // page, so no reply was loaded into the view.
        pageCalls(page, "getUserToken", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://ads.example.net/offer.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutAnAddressPayingWaitsForOnePickedAndBackHomeKeepsTheMall() throws Exception {
        signIn(PHONE);
        // Deleting address 1 leaves the address book empty; blockingFirst waits for the deletion
        // to finish.
        NetworkApi.getInstance().delAddress(1).blockingFirst();
        MallActivity mall = openMall();
        ExchangeActivity exchange = openExchange(mall);
        waitFor(() -> "Gilly 毛绒玩偶".equals(text(exchange, R.id.tv_title)));
        waitFor(() -> server.requests().stream().anyMatch(call -> call.key.equals("gkids/user/address")));
        // Seeing the address request recorded does not mean its empty answer has reached the page,
        // so the test sleeps and then idles the looper.
        Thread.sleep(300); // the empty address book comes back
        shadowOf(Looper.getMainLooper()).idle();
        // With no address, the name reads as not filled in, the hint shows and paying is disabled.
        assertEquals("未填写", text(exchange, R.id.tv_addr_name));
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.tv_addr_hint).getVisibility());
        assertFalse(exchange.findViewById(R.id.tv_pay).isEnabled());
        // the count never goes below one
        exchange.findViewById(R.id.iv_minus).performClick();
        assertEquals("1", text(exchange, R.id.tv_count));
        // The count stays at 1 and the price stays at that single item's 30.
        assertEquals("30", text(exchange, R.id.tv_price));

        AddAddress grandma = new AddAddress();
        grandma.setName("李奶奶");
        grandma.setPhone("13900000000");
        grandma.setDistrict("北京市 海淀区");
        grandma.setAddress("中关村大街2号");
        // The address is added through the API, so the list page opened next finds exactly one
        // entry.
        NetworkApi.getInstance().addAddress(grandma).blockingFirst();
        exchange.findViewById(R.id.cl_address).performClick();
        // The address row starts the list for a result in select mode; the test builds that
        // activity itself from the captured intent.
        Intent pick = shadowOf(exchange).getNextStartedActivityForResult().intent;
        assertEquals(AddressListActivity.MODE_SELECT_ADDRESS, pick.getIntExtra("mode", 0));
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        RecyclerView list = addresses.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        assertTrue(addresses.isFinishing());
        // The picked row's result is handed back as RESULT_OK; the page then shows the name and
        // the district and street joined by a space, and enables paying.
        shadowOf(exchange).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("李奶奶", text(exchange, R.id.tv_addr_name));
        assertEquals("北京市 海淀区 中关村大街2号", text(exchange, R.id.tv_addr_address));
        assertTrue(exchange.findViewById(R.id.tv_pay).isEnabled());

        exchange.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // Paying asks for confirmation in an AlertDialog, and tv_conform confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_conform).performClick();
        waitFor(exchange::isFinishing);
        // The order body carries the picked name as deliveryName.
        assertEquals("李奶奶", JsonParser.parseString(last("create_and_pay").body).getAsJsonObject().get("deliveryName").getAsString());
        ExchangeResultActivity result = next(exchange, ExchangeResultActivity.class);
        result.findViewById(R.id.tv_finish).performClick();
        assertTrue(result.isFinishing());
        // Closing the result page leaves the mall open, and the loop drains every activity the
        // mall started to check that none is the order page.
        assertFalse(mall.isFinishing());
        for (Intent started; (started = shadowOf(mall).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().endsWith("MyOrderV2Activity"));
        }
    }

    @Test
    public void theRainIsOfferedOncePerRainTime() throws Exception {
        signIn(PHONE);
        GrowingStarActivity stars = openGrowingStars();
        stars.findViewById(R.id.tv_mall).performClick();
        next(stars, MallActivity.class);
        // The rain dialog appears on the first signed-in entry to the mall.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowerDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog rain = ShadowDialog.getLatestDialog();
        rain.findViewById(R.id.iv_close).performClick();
        assertFalse(rain.isShowing());

        Thread.sleep(1100); // the mall button takes one tap a second
        stars.findViewById(R.id.tv_mall).performClick();
        MallActivity again = next(stars, MallActivity.class);
        RecyclerView list = again.findViewById(R.id.xrv_mall);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        shadowOf(Looper.getMainLooper()).idle();
        // Both entries fetch the rain info, giving 2, but the remaining count is fetched only
        // once; the latest dialog is still the closed one, so no second rain is offered.
        assertEquals(2, count("new_year_star_rain_activity_info"));
        assertEquals(1, count("new_year_star_rain_activity_remain"));
        assertTrue(ShadowDialog.getLatestDialog() == rain && !rain.isShowing());
    }

    @Test
    public void leavingTheGameEarlyReportsJustTheStarsCaught() throws Exception {
        MallActivity mall = openMall();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowerDialog && ShadowDialog.getLatestDialog().isShowing());
        // tv_shower starts the game, which the test builds itself from the captured intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_shower).performClick();
        ActivityController<ShowerActivity> controller = Robolectric.buildActivity(ShowerActivity.class,
                shadowOf(mall).getNextStartedActivity()).setup();
        ShowerActivity game = controller.get();
        ViewGroup sky = game.findViewById(R.id.cl_shower);
        // The listener fires when the first star is added and removes itself, so only that star is
        // tapped, after it has been posted to its view's queue.
        sky.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View star) {
                sky.setOnHierarchyChangeListener(null);
                star.post(() -> {
                    star.performClick();
                    game.findViewById(R.id.iv_close).performClick();
                    // the report goes out; then Android ends the finished activity
                    for (int i = 0; i < 200 && count("new_year_star_rain_activity_result") == 0; i++) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                    }
                    controller.pause().stop().destroy();
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        idleUntil(game::isDestroyed);
        // Twenty seconds of looper time let any end-of-game report fire; exactly one result must
        // still have been sent.
        idleFor(20000);
        assertEquals(1, count("new_year_star_rain_activity_result"));
        // star_num must equal a single star's value, 1, 5 or 20.
        int caught = JsonParser.parseString(last("new_year_star_rain_activity_result").body).getAsJsonObject().get("star_num").getAsInt();
        assertTrue("one star is worth 1, 5 or 20, not the 100 a finished game reports: " + caught,
                Arrays.asList(1, 5, 20).contains(caught));
    }

    @Test
    public void withoutWeChatTheShareOnlySaysSo() throws Exception {
        ShowerShareActivity share = openHistoryShare();
        sharePosterToChat(share);
        assertEquals("手机不支持微信分享", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Without the chat app, nothing is reported as shared, even after idling.
        assertEquals(0, count("new_year_star_rain_activity_shared"));
    }

    @Test
    public void thePosterOutlivesTheShareScreensRecreationAndTheHistoryReloadsAfterSharing() throws Exception {
        // The chat app is installed here, so sharing goes through.
        installWeChat();
        ShowerShareActivity first = openHistoryShare();
        Intent intent = first.getIntent();
        first.finish();
        // The share screen is rebuilt from the first one's intent under a controller, so the test
        // can drive its recreation.
        ActivityController<ShowerShareActivity> controller = Robolectric.buildActivity(ShowerShareActivity.class, intent).setup();
        // The poster is handed over as Base64 PNG text without line breaks; the recreate below
        // checks that it survives.
        handPoster(controller.get(), Base64.encodeToString(Files.readAllBytes(Paths.get("src/test/resources/backend/static/gift_1.png")), Base64.NO_WRAP));
        controller.recreate();
        // The history load count is taken before sharing so that the later wait can see a reload.
        int historyLoads = count("new_year_star_rain_activity_star_his");
        controller.get().findViewById(R.id.ll_wechat).performClick();
        waitFor(() -> count("new_year_star_rain_activity_shared") == 1);
        // The shared report must name "p2".
        assertTrue(last("new_year_star_rain_activity_shared").body.contains("\"p2\""));
        waitFor(() -> count("new_year_star_rain_activity_star_his") > historyLoads);
    }

    /** Mall → star history → the unshared record's "share to get" → its poster page. */
    private ShowerShareActivity openHistoryShare() throws Exception {
        MallActivity mall = openMall();
        RecyclerView mallList = mall.findViewById(R.id.xrv_mall);
        waitFor(() -> mallList.getAdapter().getItemCount() == 7);
        mall.findViewById(R.id.iv_shower_star_list).performClick();
        MyAwardActivity award = next(mall, MyAwardActivity.class);
        RecyclerView awards = award.findViewById(R.id.rv_award);
        // Five records are expected; row 3 is the one that has not been shared yet, and its amount
        // view starts the share screen.
        waitFor(() -> awards.getAdapter().getItemCount() == 5);
        row(awards, 3).findViewById(R.id.tv_amount).performClick();
        return next(award, ShowerShareActivity.class);
    }
}
