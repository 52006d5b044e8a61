/*
 * Runs the mall's four user journeys end to end through the real screens against the test backend.
 * Each test starts with openMall, which signs in and walks from the main screen through the
 * growing-stars screen. The tests move between screens with next(), read what is on screen with
 * text() and row(), stand in for the web pages by sending bridge messages through pageCalls, and
 * check what reached the server with last() and count(). The star-rain test depends on the base
 * class routing Rx's main-thread timers onto the looper clock, which idleFor and idleUntil
 * advance.
 */
package com.fenratia.gkid.ui.me.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.me.order.MyOrderV2Activity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The mall's jobs, each from the program's start: browse, exchange, star rain, star history. */
public class MallTest extends MallTestCase {

    @Test
    public void mallListsItemsStarsNoticeAndRainThenTheItemPageGetsTheTokenAndBuysNow() throws Exception {
        // Every later wait depends on the mall having signed in as the base class's phone, whose
        // backend data supplies the 26 stars, the notice and the three items.
        MallActivity mall = openMall();
        RecyclerView list = mall.findViewById(R.id.xrv_mall);
        // refresh header, the star-rain banner, three items, the mall's foot, the list's load-more footer
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        // The star count and the notice fill in asynchronously, so these use waitFor instead of a
        // plain assert.
        waitFor(() -> "26".equals(text(mall, R.id.tv_star)));
        waitFor(() -> "新年兑换季，礼品上新啦".equals(text(mall, R.id.tv_notice_title)));
        assertEquals(View.VISIBLE, mall.findViewById(R.id.ll_notice).getVisibility());
        // Position 0 is the refresh header, so the banner is at 1 and the first item at 2. row()
        // lays the list out 20000 pixels tall so all seven rows have view holders.
        View banner = row(list, 1);
        assertEquals("20点场", text(banner, R.id.tv_shower_name));
        assertEquals("每天20:00下星星雨\n分享海报领取成长星", text(banner, R.id.tv_shower_info));
        // Only the leading character is checked, so the assert holds whatever time is left, as
        // long as it starts with 0.
        assertTrue(text(banner, R.id.tv_shower_countdown).startsWith("0"));
        View first = row(list, 2);
        assertEquals("Gilly 毛绒玩偶", text(first, R.id.tv_title));
        assertEquals("30", text(first, R.id.tv_gilly_star));
        // it is raining now: the rain dialog is up too
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowerDialog && ShadowDialog.getLatestDialog().isShowing());

        // Tapping the item row starts the detail screen, and next() returns the activity that the
        // mall started.
        first.performClick();
        MallDetailActivity detail = next(mall, MallDetailActivity.class);
        WebView page = detail.findViewById(R.id.wv_content);
        // The page for the item is the mall page with the item id i1 as a query parameter.
        assertEquals("https://www.eduapp.example/app/inner/growing_star_mall.html?item=i1", shadowOf(page).getLastLoadedUrl());
        // This stands in for the page calling the getUserToken handler with callback id cb_1. The
        // app answers by loading a javascript: URL, so the test waits for that scheme and then
        // URL-decodes the URL to find the callback id, the token and the item id in it.
        pageCalls(page, "getUserToken", "");
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        String answer = Uri.decode(shadowOf(page).getLastLoadedUrl());
        assertTrue(answer, answer.contains("cb_1") && answer.contains("token-u1001") && answer.contains("i1"));

        // The page's buyNow call opens the exchange screen with the item id passed as the itemId
        // extra.
        pageCalls(page, "buyNow", "");
        ExchangeActivity exchange = next(detail, ExchangeActivity.class);
        assertEquals("i1", exchange.getIntent().getStringExtra("itemId"));
    }

    @Test
    public void exchangeSpendsStarsForTheItemAtTheFirstAddressAndLeadsToTheOrders() throws Exception {
        MallActivity mall = openMall();
        ExchangeActivity exchange = openExchange(mall);
        // The title, address and balance arrive asynchronously. 现有26 is the same 26-star balance
        // shown in the mall header.
        waitFor(() -> "Gilly 毛绒玩偶".equals(text(exchange, R.id.tv_title)));
        waitFor(() -> "王女士".equals(text(exchange, R.id.tv_addr_name)));
        waitFor(() -> "现有26".equals(text(exchange, R.id.tv_gilly_star)));
        assertEquals("30", text(exchange, R.id.tv_price_gilly_star));
        assertEquals("上海市 徐汇区 漕溪北路1号", text(exchange, R.id.tv_addr_address));
        // Pay stays enabled even though the balance of 26 is below the unit price of 30.
        assertTrue(exchange.findViewById(R.id.tv_pay).isEnabled());

        // The plus button raises the quantity from 1 to 2, and the total becomes 2 × 30 = 60.
        exchange.findViewById(R.id.iv_plus).performClick();
        assertEquals("2", text(exchange, R.id.tv_count));
        assertEquals("60", text(exchange, R.id.tv_price));
        // Pay first posts calculate_price with the chosen sku and quantity, then shows the
        // confirmation dialog.
        exchange.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(last("calculate_price").body.contains("{\"itemId\":\"i1\",\"skuId\":\"i1-s1\",\"quantity\":2}"));
        assertEquals("该商品需要消耗30枚成长星\n是否确认兑换", text(confirm.getWindow().getDecorView(), R.id.tv_msg));

        // Confirming (tv_conform as named) posts create_and_pay and finishes the exchange screen
        // before the result screen opens.
        confirm.findViewById(R.id.tv_conform).performClick();
        waitFor(exchange::isFinishing);
        JsonObject order = JsonParser.parseString(last("create_and_pay").body).getAsJsonObject();
        assertEquals("req-i1-2", order.get("requestId").getAsString());
        // The order is delivered to the address shown on the exchange screen.
        assertEquals("王女士", order.get("deliveryName").getAsString());
        assertEquals("上海市 徐汇区 漕溪北路1号", order.get("deliveryAddress").getAsString());
        ExchangeResultActivity result = next(exchange, ExchangeResultActivity.class);

        // Going to the orders finishes both the result screen and the mall, and the mall is what
        // starts the newer order list.
        result.findViewById(R.id.tv_go_order).performClick();
        assertTrue(result.isFinishing() && mall.isFinishing());
        next(mall, MyOrderV2Activity.class);
    }

    @Test
    public void starRainGameReportsTheCatchAndTheSharedPosterPaysOut() throws Exception {
        // WeChat has to be installed before the share screen opens, because sharing to a chat goes
        // through the SDK's check of WeChat's signature.
        installWeChat();
        MallActivity mall = openMall();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowerDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog rain = ShadowDialog.getLatestDialog();
        // The dialog's button starts the game. Advancing 300 ms of looper time lets the dialog's
        // dismissal run.
        rain.findViewById(R.id.tv_shower).performClick();
        ShowerActivity game = next(mall, ShowerActivity.class);
        idleFor(300);
        assertFalse(rain.isShowing());

        // The game opens on a three-second prepare countdown, with the sky and the finish panel
        // hidden.
        assertEquals("3", text(game, R.id.tv_prepare_countdown));
        // the child taps the first star that falls
        AtomicReference<String> hint = new AtomicReference<>();
        ViewGroup sky = game.findViewById(R.id.cl_shower);
        // The listener removes itself on the first star so that only that star is tapped. post()
        // waits until the star is attached, and the hint is read straight after the tap, giving
        // the combo of 1.
        sky.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View star) {
                sky.setOnHierarchyChangeListener(null);
                star.post(() -> {
                    star.performClick();
                    hint.set(text(game, R.id.tv_shower_hint));
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        assertEquals(View.GONE, game.findViewById(R.id.cl_shower).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.cl_finish).getVisibility());
        // Advancing 3000 ms of looper time takes the countdown from 3 to Go.
        idleFor(3000);
        assertEquals("Go", text(game, R.id.tv_prepare_countdown));
        // the falling stars' frames move Robolectric's clock on: the ten seconds run by themselves
        idleUntil(() -> game.findViewById(R.id.cl_finish).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, game.findViewById(R.id.cl_prepare).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.cl_shower).getVisibility());
        assertEquals("连击X1", hint.get());
        waitFor(() -> "分享即可到账".equals(text(game, R.id.tv_more_star)));
        assertEquals("已捕获 5 颗成长星", text(game, R.id.tv_result));
        // The reported result carries star_num 100 and shared_poster_type 1. Its play_id is kept
        // so the later share report can be matched to this round.
        JsonObject result = JsonParser.parseString(last("new_year_star_rain_activity_result").body).getAsJsonObject();
        assertEquals(100, result.get("star_num").getAsInt());
        assertEquals(1, result.get("shared_poster_type").getAsInt());
        String playId = result.get("play_id").getAsString();

        // Asking for more stars opens the share screen with the reward poster and finishes the
        // game.
        game.findViewById(R.id.tv_more_star).performClick();
        ShowerShareActivity share = next(game, ShowerShareActivity.class);
        assertTrue(game.isFinishing());
        assertEquals("https://www.eduapp.example/app/page/mall_meteor.html?open=app&type=reward#/poster",
                shadowOf((WebView) share.findViewById(R.id.wv_content)).getLastLoadedUrl());
        // The count is taken before sharing so that the later wait only passes on a new gilly_star
        // request.
        int starLoads = count("gilly_star");
        // The poster is handed over the bridge and kept in the cache, and then the WeChat option
        // is tapped; the share report must follow.
        sharePosterToChat(share);
        waitFor(() -> count("new_year_star_rain_activity_shared") == 1);
        assertTrue(last("new_year_star_rain_activity_shared").body.contains(playId));
        // ShowerSharedEvent: the mall reloads the child's stars
        waitFor(() -> count("gilly_star") > starLoads);
    }

    @Test
    public void starHistoryShowsTotalsAndRecordsAndTheUnsharedOnesLeadToTheirPoster() throws Exception {
        MallActivity mall = openMall();
        RecyclerView mallList = mall.findViewById(R.id.xrv_mall);
        // The mall list is awaited so that the mall has loaded before the history icon is tapped.
        waitFor(() -> mallList.getAdapter().getItemCount() == 7);
        mall.findViewById(R.id.iv_shower_star_list).performClick();
        MyAwardActivity award = next(mall, MyAwardActivity.class);
        RecyclerView awards = award.findViewById(R.id.rv_award);
        // refresh header, totals, two records, footer
        waitFor(() -> awards.getAdapter().getItemCount() == 5);
        // Row 1, after the refresh header, holds the totals: 5 received and 3 pending.
        View totals = row(awards, 1);
        assertEquals("5", text(totals, R.id.tv_award_get));
        assertEquals("3", text(totals, R.id.tv_award_to_get));
        assertEquals("今日获得 成长星+0颗", text(totals, R.id.tv_award_get_today));
        // Row 2 is a credited record (+5). Row 3 is a record whose 3 stars arrive only once it is
        // shared.
        assertEquals("+5", text(row(awards, 2), R.id.tv_amount));
        assertEquals("3颗·分享到账", text(row(awards, 3), R.id.tv_amount));

        // Opens the pending list the way a page's jump action does.
        jump(award, ToAwardActivity.class);
        ToAwardActivity toAward = next(award, ToAwardActivity.class);
        RecyclerView pending = toAward.findViewById(R.id.rv_award);
        // refresh header, header, the one unshared record, footer
        waitFor(() -> pending.getAdapter().getItemCount() == 4);
        // The unshared record is at position 2, after the refresh header and the header.
        View unshared = row(pending, 2);
        assertEquals("分享获得3颗", text(unshared, R.id.tv_amount));
        // Tapping its amount opens the share screen with the record's uuid p2 and the gift poster,
        // not the reward poster used after a game.
        unshared.findViewById(R.id.tv_amount).performClick();
        ShowerShareActivity share = next(toAward, ShowerShareActivity.class);
        assertEquals("p2", share.getIntent().getStringExtra("uuid"));
        assertEquals("https://www.eduapp.example/app/page/mall_meteor.html?open=app&type=gift#/poster",
                share.getIntent().getStringExtra("url"));
    }
}
