package com.fenratia.gkid.ui.me.mall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.gilly.GrowingStarActivity;

import com.fenratia.gkid.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;

/** Helpers of the mall tests: the way in, lists, the page bridge, WeChat, the clock. */
public abstract class MallTestCase extends AppTestCase {

    static final String PHONE = "13800000011";

    /** Signed in, the main screen; a page's "jump" opens the growing stars, whose mall button opens the mall. */
    MallActivity openMall() throws Exception {
        signIn(PHONE);
        GrowingStarActivity stars = openGrowingStars();
        stars.findViewById(R.id.tv_mall).performClick();
        return next(stars, MallActivity.class);
    }

    GrowingStarActivity openGrowingStars() {
        MainActivity main = startMain();
        jump(main, GrowingStarActivity.class);
        return next(main, GrowingStarActivity.class);
    }

    /** What a page or a push does to open a screen: H5NativeInteraction's "jump". */
    static void jump(Activity from, Class<? extends Activity> page) {
        H5NativeInteraction.parse(from, "{\"action\":\"jump\",\"Android_page\":\"" + page.getName() + "\",\"Android_param\":{}}");
    }

    /** The mall's first item, its page, the page's "buyNow": the exchange screen. */
    ExchangeActivity openExchange(MallActivity mall) throws Exception {
        RecyclerView list = mall.findViewById(R.id.xrv_mall);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        row(list, 2).performClick();
        MallDetailActivity detail = next(mall, MallDetailActivity.class);
        pageCalls(detail.findViewById(R.id.wv_content), "buyNow", "");
        return next(detail, ExchangeActivity.class);
    }

    /** WeChat on the phone, signed as the SDK checks (its own record of WeChat's certificate). */
    static void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(App.getInstance().getPackageManager()).installPackage(weChat);
    }

    /** The poster page hands its poster (a PNG data URL) over the bridge; the app keeps it in its cache. */
    void handPoster(ShowerShareActivity share, String pngBase64) throws Exception {
        pageCalls(share.findViewById(R.id.wv_content), "connectHandler",
                "{\"action\":\"do\",\"Android_method\":\"poster\",\"Android_param\":{\"image\":\"data:image/png;base64," + pngBase64 + "\"}}");
        File kept = new File(FileUtils.getCachePath(share, "sharePoster"));
        waitFor(() -> kept.list() != null && kept.list().length == 1);
        Thread.sleep(200); // then decoded off the main thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The poster arrives, then the user shares it to a chat. */
    void sharePosterToChat(ShowerShareActivity share) throws Exception {
        handPoster(share, Base64.encodeToString(Files.readAllBytes(Paths.get("src/test/resources/backend/static/gift_1.png")), Base64.NO_WRAP));
        share.findViewById(R.id.ll_wechat).performClick();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper's clock on, half a second at a time, until cond holds (30 s at most). */
    static void idleUntil(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 60 && !cond.call(); i++) {
            idleFor(500);
        }
        assertTrue("condition not met in 30 s of looper time", cond.call());
    }

    /**
     * The main thread's Rx timers keep the main looper's time: Rx's periodic timers would read the
     * wall clock, which stands still while the test runs the looper's (Robolectric's) clock on.
     */
    @Before
    public void mainThreadTimersOnLooperTime() {
        Scheduler main = AndroidSchedulers.from(Looper.getMainLooper());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker worker = main.createWorker();
                return new Worker() {
                    @Override
                    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                        return worker.schedule(run, delay, unit);
                    }

                    @Override
                    public long now(TimeUnit unit) {
                        return unit.convert(SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public void dispose() {
                        worker.dispose();
                    }

                    @Override
                    public boolean isDisposed() {
                        return worker.isDisposed();
                    }
                };
            }
        });
    }

    @After
    public void wallClockTimers() {
        RxAndroidPlugins.reset();
    }

    int count(String pathPart) {
        int n = 0;
        for (BackendServer.Call call : server.requests()) {
            if (call.path.contains(pathPart)) {
                n++;
            }
        }
        return n;
    }

    BackendServer.Call last(String pathPart) {
        BackendServer.Call found = null;
        for (BackendServer.Call call : server.requests()) {
            if (call.path.contains(pathPart)) {
                found = call;
            }
        }
        assertNotNull("no request to " + pathPart, found);
        return found;
    }

    /** Lays the list out on a tall screen and gives the row at an adapter position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** What the page sends over the bridge: a "yy://" message for handler name. */
    static void pageCalls(WebView page, String handler, String data) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yy://" + Uri.encode(
                "{\"handlerName\":\"" + handler + "\",\"data\":" + org.json.JSONObject.quote(data) + ",\"callbackId\":\"cb_1\"}"));
    }
}
