package com.fenratia.gkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.home.AmyActivity;
import com.fenratia.gkid.ui.home.HomePayActivity;
import com.fenratia.gkid.ui.home.HomePayResultActivity;
import com.fenratia.gkid.ui.home.HomePurchaseActivity;
import com.fenratia.gkid.ui.home.NewYearPurchaseActivity;
import com.fenratia.gkid.ui.home.PurchaseActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.address.AddAddressActivity;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.ui.me.coupon.CouponListActivity;
import com.fenratia.gkid.ui.me.gilly.GrowingStarActivity;
import com.fenratia.gkid.ui.me.gilly.GrowingStarListActivity;
import com.fenratia.gkid.ui.me.mall.ExchangeActivity;
import com.fenratia.gkid.ui.me.mall.ExchangeResultActivity;
import com.fenratia.gkid.ui.me.mall.MallActivity;
import com.fenratia.gkid.ui.me.mall.MallDetailActivity;
import com.fenratia.gkid.ui.me.mall.MallExpressActivity;
import com.fenratia.gkid.ui.me.mall.MyAwardActivity;
import com.fenratia.gkid.ui.me.mall.ShowerActivity;
import com.fenratia.gkid.ui.me.mall.ShowerDialog;
import com.fenratia.gkid.ui.me.mall.ShowerShareActivity;
import com.fenratia.gkid.ui.me.mall.ToAwardActivity;
import com.fenratia.gkid.ui.me.order.ExpressActivity;
import com.fenratia.gkid.ui.me.order.MyOrderActivity;
import com.fenratia.gkid.ui.me.order.MyOrderV2Activity;
import com.fenratia.gkid.ui.me.order.OrderDetailActivity;
import com.fenratia.gkid.ui.me.order.SystemCourseOrderActivity;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs' screens as a user sees them: each opened as the program opens it and laid out on
 * Robolectric's 320×470 window, every view the code makes clickable must show and have a size
 * (an image, a shape or a word), and every text on it must be on the screen, not drawn over another.
 */
public class ScreensTest extends AppTestCase {

    @Test
    public void mainTabs() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        check(main);
        for (int id : new int[]{R.id.navigation_lesson, R.id.navigation_picture, R.id.navigation_me}) {
            main.findViewById(id).performClick();
            check(main);
        }
    }

    @Test
    public void homePurchasePayAndMallScreens() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        RecyclerView courses = main.findViewById(R.id.rv_home);
        waitFor(() -> courses.getAdapter().getItemCount() == 3);
        // the purchase pages are checked with their sheet up: at rest it waits below the screen
        HomePurchaseActivity purchase = null;
        for (int row : new int[]{1, 2}) { // the trial course, then the system course: the level sheet
            courses.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
            courses.findViewHolderForAdapterPosition(row).itemView.performClick();
            HomePurchaseActivity page = purchase = opened(main, HomePurchaseActivity.class);
            waitFor(() -> page.findViewById(R.id.ll_purchase).isEnabled());
            page.findViewById(R.id.ll_purchase).performClick();
            check(page);
        }
        purchase.findViewById(R.id.tv_dialog_recommend).performClick();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "RecommendLevelDialog");
        ShadowDialog.getLatestDialog().dismiss();
        purchase.findViewById(R.id.ll_purchase).performClick(); // the plan sheet
        check(purchase);
        RecyclerView plans = purchase.findViewById(R.id.rv_plans);
        plans.getChildAt(2).performClick(); // a four-week plan: single or group buy
        check(purchase);
        plans.getChildAt(1).performClick();
        purchase.findViewById(R.id.ll_purchase).performClick();
        HomePayActivity pay = opened(purchase, HomePayActivity.class);
        check(pay);
        pay.findViewById(R.id.cl_coupon).performClick();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CouponDialog");
        ShadowDialog.getLatestDialog().dismiss();
        pay.findViewById(R.id.cl_address).performClick();
        AddressListActivity addresses = opened(pay, AddressListActivity.class);
        check(addresses);
        addresses.findViewById(R.id.tv_menu).performClick();
        AddAddressActivity add = opened(addresses, AddAddressActivity.class);
        check(add);
        add.findViewById(R.id.tv_area).performClick();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AreaPickerView");
        ((RecyclerView) addresses.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.iv_edit).performClick();
        check(opened(addresses, AddAddressActivity.class));
        // paid, the pay page opens the result with its own level and plan (the stand-in answers unpaid)
        HomePayResultActivity.launch(pay, new Gson().fromJson(pay.getIntent().getStringExtra("levelsBeanJson"),
                SmartCourseRsp.MenuPageBean.LevelsBean.class), 1);
        check(opened(pay, HomePayResultActivity.class));

        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + PurchaseActivity.class.getName()
                + "\",\"Android_param\":{\"url\":\"https://www.eduapp.example/app/inner/system.html\",\"title\":\"英语系统课\","
                + "\"courseType\":\"reading\",\"courseBean\":{\"name\":\"英语系统课 L1\",\"type\":\"reading\"}}}");
        PurchaseActivity older = opened(main, PurchaseActivity.class);
        waitFor(() -> older.findViewById(R.id.tv_purchase_now).isEnabled());
        check(older);
        older.findViewById(R.id.tv_purchase_now).performClick();
        waitFor(() -> older.getSupportFragmentManager().findFragmentByTag("purchase") != null);
        check(((DialogFragment) older.getSupportFragmentManager().findFragmentByTag("purchase")).getDialog()
                .getWindow().getDecorView(), "PackageDialogFragment");
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + NewYearPurchaseActivity.class.getName()
                + "\",\"Android_param\":{\"url\":\"https://www.eduapp.example/app/inner/new_year.html\",\"title\":\"新年课\"}}");
        NewYearPurchaseActivity newYear = opened(main, NewYearPurchaseActivity.class);
        WebView page = newYear.findViewById(R.id.wv_content);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yy://" + Uri.encode(
                "{\"handlerName\":\"newYearCourseOrder\",\"data\":\"{}\",\"callbackId\":\"page_1\"}"));
        check(newYear);

        main.findViewById(R.id.navigation_lesson).performClick();
        XRecyclerView cards = main.findViewById(R.id.xrv_card);
        waitFor(() -> cards.getAdapter().getItemCount() > 5);
        cards.scrollToPosition(5); // Amy's card, after the refresh header
        waitFor(() -> cards.findViewHolderForAdapterPosition(5) != null);
        cards.findViewHolderForAdapterPosition(5).itemView.performClick();
        check(opened(main, AmyActivity.class));

        main.findViewById(R.id.navigation_me).performClick();
        main.findViewById(R.id.ll_coupon).performClick();
        CouponListActivity wallet = opened(main, CouponListActivity.class);
        check(wallet);
        main.findViewById(R.id.ll_order).performClick();
        MyOrderActivity orders = opened(main, MyOrderActivity.class);
        check(orders);
        View order = ((RecyclerView) orders.findViewById(R.id.rv_order)).getChildAt(0);
        order.findViewById(R.id.tv_detail).performClick();
        check(opened(orders, OrderDetailActivity.class));
        order.findViewById(R.id.tv_express).performClick();
        check(opened(orders, ExpressActivity.class));

        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + GrowingStarActivity.class.getName()
                + "\",\"Android_param\":{}}");
        GrowingStarActivity stars = opened(main, GrowingStarActivity.class);
        check(stars);
        stars.findViewById(R.id.tv_detail).performClick();
        check(opened(stars, GrowingStarListActivity.class));
        stars.findViewById(R.id.tv_mall).performClick();
        MallActivity mall = opened(stars, MallActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowerDialog);
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ShowerDialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_shower).performClick();
        ShowerActivity game = opened(mall, ShowerActivity.class);
        check(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the count down to the rain
        game.onShowerTick(1, 0L); // the rain's last tick: its timer keeps the wall clock, which stands still here
        check(game);
        game.findViewById(R.id.tv_more_star).performClick();
        check(opened(game, ShowerShareActivity.class));
        check(mall);
        mall.findViewById(R.id.iv_shower_star_list).performClick();
        MyAwardActivity award = opened(mall, MyAwardActivity.class);
        check(award);
        H5NativeInteraction.parse(award, "{\"action\":\"jump\",\"Android_page\":\"" + ToAwardActivity.class.getName()
                + "\",\"Android_param\":{}}");
        check(opened(award, ToAwardActivity.class));
        ((RecyclerView) mall.findViewById(R.id.xrv_mall)).getChildAt(2).performClick();
        MallDetailActivity detail = opened(mall, MallDetailActivity.class);
        check(detail);
        WebView itemPage = detail.findViewById(R.id.wv_content);
        shadowOf(itemPage).getWebViewClient().shouldOverrideUrlLoading(itemPage, "yy://" + Uri.encode(
                "{\"handlerName\":\"buyNow\",\"data\":\"\",\"callbackId\":\"cb_1\"}"));
        ExchangeActivity exchange = opened(detail, ExchangeActivity.class);
        check(exchange);
        exchange.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "exchange confirm");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_conform).performClick();
        waitFor(exchange::isFinishing);
        ExchangeResultActivity exchanged = opened(exchange, ExchangeResultActivity.class);
        check(exchanged);
        exchanged.findViewById(R.id.tv_go_order).performClick();
        MyOrderV2Activity orderTabs = opened(mall, MyOrderV2Activity.class);
        ViewPager tabs = orderTabs.findViewById(R.id.viewPager);
        check(orderTabs); // the course orders' tab, its order's delivery and summary tabs
        ((RecyclerView) tabs.getChildAt(0).findViewById(R.id.xRecyclerView)).getChildAt(1).performClick();
        SystemCourseOrderActivity courseOrder = opened(orderTabs, SystemCourseOrderActivity.class);
        for (int tab = 0; tab < 2; tab++) {
            ((ViewPager) courseOrder.findViewById(R.id.viewPager)).setCurrentItem(tab);
            check(courseOrder);
        }
        courseOrder.findViewById(R.id.tv_change).performClick();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "change address");
        tabs.setCurrentItem(1); // the mall orders' tab, its order's delivery
        check(orderTabs);
        ((RecyclerView) tabs.getChildAt(1).findViewById(R.id.xRecyclerView)).getChildAt(1).performClick();
        check(opened(orderTabs, MallExpressActivity.class));
    }

    /** Lets the served answers arrive and the screen lay itself out, then checks what it shows. */
    protected void check(Activity activity) throws Exception {
        check(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    // (course, lesson, report and correction screens)

    protected static void check(View root, String screen) throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        List<String> problems = new ArrayList<>();
        List<TextView> texts = new ArrayList<>();
        inspect(root, false, problems, texts);
        for (int i = 0; i < texts.size(); i++) {
            for (int j = i + 1; j < texts.size(); j++) {
                Rect a = new Rect();
                Rect b = new Rect();
                texts.get(i).getGlobalVisibleRect(a);
                texts.get(j).getGlobalVisibleRect(b);
                if (Rect.intersects(a, b)) {
                    problems.add(name(texts.get(i)) + " and " + name(texts.get(j)) + " drawn over each other");
                }
            }
        }
        assertTrue(screen + ": " + problems, problems.isEmpty());
    }

    // (picture book, FM and teacher screens)

    /** Opens the activity that {@code from} started, as the system would. */
    protected <T extends Activity> T opened(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    // (sign-in, start, me, profile, settings and update screens)

    private static void inspect(View view, boolean scrolls, List<String> problems, List<TextView> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean sized = view.getWidth() > 0 && view.getHeight() > 0;
        boolean onScreen = sized && (scrolls || view.getGlobalVisibleRect(new Rect()));
        if (view.hasOnClickListeners()) {
            if (!sized) {
                problems.add(name(view) + " clickable but " + view.getWidth() + "x" + view.getHeight());
            } else if (!onScreen) {
                problems.add(name(view) + " clickable but off the screen");
            } else if (!shows(view)) {
                problems.add(name(view) + " clickable but shows nothing");
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (!onScreen) {
                problems.add(name(view) + " text \"" + ((TextView) view).getText() + "\" not on the screen");
            } else if (!scrolls) {
                texts.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            boolean inner = scrolls || view instanceof ScrollView || view instanceof NestedScrollView
                    || view instanceof HorizontalScrollView || view instanceof RecyclerView
                    || view instanceof AbsListView || view instanceof ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                inspect(((ViewGroup) view).getChildAt(i), inner, problems, texts);
            }
        }
    }

    /** An image, a shape or a word of the view's own or of a child's. */
    private static boolean shows(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Drawable background = view.getBackground();
        if (background != null && !(background instanceof ColorDrawable
                && Color.alpha(((ColorDrawable) background).getColor()) == 0)) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof WebView || view instanceof SurfaceView || view instanceof TextureView) {
            return true;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            for (Drawable drawable : text.getCompoundDrawables()) {
                if (drawable != null) {
                    return true;
                }
            }
            return text.getText().length() > 0 || text.getHint() != null && text.getHint().length() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String name(View view) {
        if (view.getId() != View.NO_ID) {
            return view.getResources().getResourceEntryName(view.getId());
        }
        return view.getClass().getSimpleName() + (view.getParent() instanceof View ? " in " + name((View) view.getParent()) : "");
    }
}
