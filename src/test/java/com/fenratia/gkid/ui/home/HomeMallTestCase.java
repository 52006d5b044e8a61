package com.fenratia.gkid.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Ways through the home tab, the purchase pages and the me tab's wallet and address book. */
abstract class HomeMallTestCase extends AppTestCase {

    /** Advances the main looper's clock (delayed posts, animations). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like next(), keeping the controller to pause and resume the screen. */
    <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Taps the row (the nearest clickable view) that shows text, once laid out (a frame later). */
    static void tap(View root, String text) {
        idle(20);
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View root, String text) {
        View found = findShown(root, text);
        if (found == null && root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            // scrolled through, as the user swipes
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; found == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                idle(20);
                found = findShown(root, text);
            }
        }
        return found;
    }

    private static View findShown(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findShown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A web page's "jump" message to a native page, as WebActivity's connectHandler passes it on. */
    static void jump(Activity from, Class<?> page, Object... param) {
        Map<String, Object> message = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < param.length; i += 2) {
            params.put((String) param[i], param[i + 1]);
        }
        message.put("action", "jump");
        message.put("Android_page", page.getName());
        message.put("Android_param", params);
        H5NativeInteraction.parse(from, new Gson().toJson(message));
    }

    /** The home tab's course list row of the served course named name. */
    HomePurchaseActivity openCourse(MainActivity main, String name) throws Exception {
        RecyclerView courses = main.findViewById(R.id.rv_home);
        waitFor(() -> courses.getAdapter().getItemCount() == 3);
        tap(courses, name);
        HomePurchaseActivity purchase = next(main, HomePurchaseActivity.class);
        waitFor(() -> purchase.findViewById(R.id.ll_purchase).isEnabled() && "选择等级".equals(text(purchase, R.id.tv_label)));
        return purchase;
    }

    /** Course row name, the recommended level, the plan showing price, then "立即购买": the pay page. */
    ActivityController<HomePayActivity> openPay(MainActivity main, String price) throws Exception {
        HomePurchaseActivity purchase = openCourse(main, "英语系统课 L1");
        purchase.findViewById(R.id.ll_purchase).performClick();
        purchase.findViewById(R.id.ll_purchase).performClick();
        tap(purchase.findViewById(R.id.rv_plans), price);
        purchase.findViewById(R.id.ll_purchase).performClick();
        return open(purchase, HomePayActivity.class);
    }

    /** WeChat on the device, with the signature the WeChat SDK checks and the API level it reports. */
    static void installWechat(int api) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", api);
        shadowOf(App.getInstance().getPackageManager()).installPackage(wechat);
    }

    /** The web page calls the app's bridge handler, as jsbridge's page side does. */
    static void fromPage(WebActivity page, String handler, String data) {
        Map<String, String> message = new HashMap<>();
        message.put("handlerName", handler);
        message.put("data", data);
        message.put("callbackId", "page_1");
        toApp(page, message);
    }

    /** A bridge message of the page ("yy://" URL) to the app. */
    static void toApp(WebActivity page, Map<String, String> message) {
        WebView webView = page.findViewById(R.id.wv_content);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "yy://" + Uri.encode(new Gson().toJson(message)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests to the API key (gkids/...), oldest first. */
    List<BackendServer.Call> calls(String key) {
        List<BackendServer.Call> calls = new ArrayList<>();
        for (BackendServer.Call call : server.requests()) {
            if (call.key.equals(key)) {
                calls.add(call);
            }
        }
        return calls;
    }

    BackendServer.Call awaitCall(String key) throws Exception {
        waitFor(() -> !calls(key).isEmpty());
        List<BackendServer.Call> calls = calls(key);
        return calls.get(calls.size() - 1);
    }
}
