/*
 * Reaches app work that has no screen of its own through its entry points (the push service
 * callbacks, broadcasts, manager singletons, and private methods by reflection), then reads the
 * requests BackendServer saw, the local tables behind ManagerFactory, SharedPreferences and the
 * views involved. Several singletons outlive each test, among them AdvertiseManager, RedDotManager
 * and the event table. Tests therefore clear them, tag rows with a fresh id, or wait for values
 * that only this test's answers produce. Failing answers are set per test with answer, a function
 * from request key to MockResponse that returns null for the keys it leaves alone; answered then
 * lists the keys it replied to.
 */
package com.fenratia.gkid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.database.ManagerFactory;
import com.fenratia.gkid.database.bean.EventTrack;
import com.fenratia.gkid.database.bean.NetRequest;
import com.fenratia.gkid.network.FeatureManager;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.AdvertiseRsp;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.ui.main.AdvertiseManager;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.main.StartPageActivity;
import com.fenratia.gkid.ui.me.MeTestCase;
import com.fenratia.gkid.ui.me.report.WeeklyActivity;
import com.fenratia.gkid.ui.me.teacher.MyTeacherActivity;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.mockwebserver.MockResponse;

/**
 * What runs without a screen of its own: push, event tracking, the request and client logs,
 * network changes and the remote config, splash ads, red dots.
 */
public class BackgroundTest extends MeTestCase {

    private static final String PHONE = "13800000004";

    @Test
    public void pushBindsTheClientIdOpensWhatAMessageNamesAndTracksNotifications() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        // The push service is built and created directly, and its callbacks are called with the
        // app context.
        GkidIntentService push = Robolectric.buildService(GkidIntentService.class).create().get();

        push.onReceiveClientId(App.getInstance(), "cid-42");
        // Binding waits for the client id; the body carries it with the signed-in gkidno and this
        // device's udid.
        waitFor(() -> server.requests().stream().anyMatch(call -> call.key.equals("gkids/user/bind_push_cid")));
        String bound = last("gkids/user/bind_push_cid").body;
        assertTrue(bound, bound.contains("\"push_cid\":\"cid-42\""));
        assertTrue(bound, bound.contains("\"gkidno\":\"1001\""));
        assertTrue(bound, bound.contains("\"device_id\":\"" + NetworkApi.getUdid(App.getInstance()) + "\""));

        // A transmitted message names a page class, and the service opens that page over the main
        // screen.
        push.onReceiveMessageData(App.getInstance(), message(WeeklyActivity.class));
        next(main, WeeklyActivity.class);

        // A fresh task id picks out this test's rows, because this test does not empty
        // EVENT_TRACK.
        String task = UUID.randomUUID().toString();
        GTNotificationMessage notification = new GTNotificationMessage();
        notification.setTaskId(task);
        notification.setMessageId("m1");
        notification.setClientId("cid-42");
        push.onNotificationMessageArrived(App.getInstance(), notification);
        push.onNotificationMessageClicked(App.getInstance(), notification);
        // Arrival and click each add one row naming the task: the View row first, then the Click
        // row.
        waitFor(() -> tracked(task).size() == 2);
        List<EventTrack> rows = tracked(task);
        assertEquals("View/PushArrived", rows.get(0).getEvent_type() + "/" + rows.get(0).getEvent_id());
        assertEquals("Click/PushClicked", rows.get(1).getEvent_type() + "/" + rows.get(1).getEvent_id());
        // tracked on the page on top
        assertTrue(rows.get(1).getEvent_value().contains(WeeklyActivity.class.getName()));
    }

    @Test
    public void pushBeforeTheMainScreenOpensItThreeSecondsLaterWithTheMessage() throws Exception {
        signIn(PHONE);
        // a new process: the launcher is up, no main screen yet
        MainActivity.isCreated = false;
        ActivityController<StartPageActivity> controller = Robolectric.buildActivity(StartPageActivity.class).setup();
        StartPageActivity launcher = controller.get();
        GkidIntentService push = Robolectric.buildService(GkidIntentService.class).create().get();
        push.onReceiveMessageData(App.getInstance(), message(MyTeacherActivity.class));
        // Nothing has started at 2900 ms; the next 100 ms reach the three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the system pauses the launcher before it creates the main screen
        controller.pause();
        // The launcher starts the main screen, which then opens the page the message named.
        MainActivity main = next(launcher, MainActivity.class);
        next(main, MyTeacherActivity.class);
    }

    @Test
    public void trackedEventsAreUploadedInBatchesAndThenDropped() throws Exception {
        // Empties the table so rows left by earlier tests do not count.
        ManagerFactory.getInstance().getEventTrackManager().deleteAll();
        signIn(PHONE);
        MainActivity main = startMain();
        // Opening the teacher entry on the me tab adds a ClassTeacher click row tagged with the
        // account's gkidno.
        tap(showMe(main).getView().findViewById(R.id.ll_teacher));
        waitFor(() -> !eventRows("ClassTeacher").isEmpty());
        assertEquals("1001", eventRows("ClassTeacher").get(0).getGkidno());

        // The upload posts a batch to gkids/event_track, and the rows are deleted once it
        // succeeds.
        upload();
        waitFor(() -> eventRows("ClassTeacher").isEmpty());
        String batch = last("gkids/event_track").body;
        assertTrue(batch, batch.contains("\"event_id\":\"ClassTeacher\""));
        assertTrue(batch, batch.contains("\"gkidno\":\"1001\""));
    }

    @Test
    public void eventsStayUntilAnUploadSucceeds() throws Exception {
        ManagerFactory.getInstance().getEventTrackManager().deleteAll();
        // Only gkids/event_track fails, with 500; every other key keeps its normal answer.
        answer(key -> key.equals("gkids/event_track") ? new MockResponse().setResponseCode(500).setBody("busy") : null);
        // A MallEntry click is recorded without any sign-in.
        EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.MallEntry.name());
        waitFor(() -> !eventRows("MallEntry").isEmpty());
        upload();
        waitFor(() -> answered.contains("gkids/event_track"));
        // Gives the failed upload's handling time to finish; the row must still be there
        // afterwards.
        Thread.sleep(300);
        assertEquals(1, eventRows("MallEntry").size());
    }

    @Test
    public void requestLogIsSentAsTheClientLogAndThenCleared() throws Exception {
        signIn(PHONE);
        NetworkApi.getInstance().getClazz("c1001").blockingFirst();
        // The class request is logged as a NET_REQUEST row with its HTTP code.
        NetRequest logged = requestRow("gkids/user/class");
        assertEquals(200, logged.getCode());

        // The test reads the posted log right after this call, with no waiting.
        LogUploader.uploadAPIStatictics();
        JsonObject entry = null;
        for (JsonElement each : JsonParser.parseString(last("app.example/api/ext/client_log").body).getAsJsonArray()) {
            // Each entry's uuid is a logged row's id as text, which singles out this request among
            // the log's entries.
            if (each.getAsJsonObject().get("uuid").getAsString().equals(String.valueOf(logged.getId()))) {
                entry = each.getAsJsonObject();
            }
        }
        assertNotNull(entry);
        assertEquals(logged.getUrl(), entry.get("path").getAsString());
        assertEquals(200, entry.get("return_code").getAsInt());
        assertEquals("1001", entry.get("gkidno").getAsString());
        // Once the client log is taken, the row is deleted.
        assertNull(ManagerFactory.getInstance().getNetRequestManager().query(logged.getId()));
    }

    @Test
    public void requestLogStaysWhenTheClientLogIsNotTaken() throws Exception {
        signIn(PHONE);
        NetworkApi.getInstance().getClazz("c1001").blockingFirst();
        NetRequest logged = requestRow("gkids/user/class");
        // The client log answers 503, and the row it carried must stay.
        answer(key -> key.equals("ext/client_log") ? new MockResponse().setResponseCode(503).setBody("later") : null);
        LogUploader.uploadAPIStatictics();
        assertTrue(answered.contains("ext/client_log"));
        assertNotNull(ManagerFactory.getInstance().getNetRequestManager().query(logged.getId()));
    }

    @Test
    public void clientLogIsZippedPresignedAndPutThenDeleted() throws Exception {
        signIn(PHONE);
        LogUtil.i("BackgroundTest", "a line for the client log");
        // Uploads under trace id trace-1: the presign request names a zip containing
        // "_trace-1_android-" and ending "-test.zip", and the zip is PUT to the URL it returns.
        LogManager.getInstance().upload(App.getInstance(), "trace-1", "test", "test");
        waitFor(() -> server.requests().stream().anyMatch(call -> call.method.equals("PUT")));
        String presigned = last("gkids/client_log_presign").body;
        assertTrue(presigned, presigned.contains("_trace-1_android-") && presigned.contains("-test.zip"));
        File folder = new File(LogUtil.getLogFolder(App.getInstance()));
        // The zip must leave the log folder; getFileList may return null or an empty array, and
        // both count as gone.
        waitFor(() -> FileUtils.getFileList(folder.getAbsolutePath(), null, "zip") == null
                || FileUtils.getFileList(folder.getAbsolutePath(), null, "zip").length == 0);
    }

    @Test
    public void networkChangesShowTheAlertAndFetchTheConfigOnce() throws Exception {
        MainActivity main = startMain();
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        View content = main.findViewById(android.R.id.content);

        // No active network counts as offline: the receiver sets NO_NET, and the main screen adds
        // an alert with a close button.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(NetworkChangeReceiver.NO_NET, NetworkChangeReceiver.networkType);
        waitFor(() -> content.findViewById(R.id.iv_close) != null);
        // closed to a square, then still offline: shown again at full size, and it stays
        View alert = (View) content.findViewById(R.id.iv_close).getParent();
        // The alert's full width, taken before the close shrinks it.
        int shown = alert.getLayoutParams().width;
        content.findViewById(R.id.iv_close).performClick();
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> alert.getLayoutParams().width == shown);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(content.findViewById(R.id.iv_close));

        // Connected WiFi sets NET_WIFI and removes the alert.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(NetworkChangeReceiver.NET_WIFI, NetworkChangeReceiver.networkType);
        waitFor(() -> content.findViewById(R.id.iv_close) == null);
        // the server's config replaces the built-in one (the feature data's thresholds)
        waitFor(() -> Config.defaultConfig.getEval_config().getThreshold_3() == 0.8);
        // Another broadcast and a second main screen must not fetch gkids/version/feature again;
        // over the whole test at most one such request is seen.
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests().stream().filter(call -> call.key.equals("gkids/version/feature")).count() <= 1);
    }

    @Test
    public void deviceFeaturesAreFetchedOnceAndKept() throws Exception {
        FeatureManager first = new FeatureManager();
        first.getFeature(App.getInstance());
        // The first getFeature fetches in the background and keeps the answer as featureRspJson.
        waitFor(() -> SharedPreferencesHelper.getString(App.getInstance(), "featureRspJson", null) != null);
        // The same manager now returns the kept answer, with discard_ms 200, after exactly one
        // request.
        assertEquals(200, first.getFeature(App.getInstance()).getDiscard_ms());
        assertEquals(1, server.requests().stream().filter(call -> call.key.equals("gkids/version/android_feature")).count());
        // the next run starts from the kept answer, whatever the server says then
        answer(key -> key.equals("gkids/version/android_feature") ? new MockResponse().setResponseCode(500).setBody("busy") : null);
        // A new manager starts from the stored JSON, so the 500 changes nothing.
        assertEquals(200, new FeatureManager().getFeature(App.getInstance()).getDiscard_ms());
    }

    @Test
    public void splashAdIsFetchedThenShownByTheNextStart() throws Exception {
        startMain();
        AdvertiseManager ads = AdvertiseManager.getInstance();
        // Starting the main screen fetches the ad list, keeps it as advertiseRspJson and downloads
        // the image to getImagePath.
        waitFor(() -> ads.getAdvertiseRsps() != null && !ads.getAdvertiseRsps().isEmpty());
        AdvertiseRsp ad = ads.getAdvertiseRsps().get(0);
        File image = new File(ads.getImagePath(App.getInstance(), ad));
        waitFor(image::isFile);
        assertTrue(SharedPreferencesHelper.getString(App.getInstance(), "advertiseRspJson", "").contains("advertise.png"));

        // A new launcher shows the stored ad and holds off starting the main screen; three seconds
        // later it hides the ad and starts it.
        StartPageActivity launcher = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ImageView shown = launcher.findViewById(R.id.iv_advertise);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertNotNull(shown.getDrawable());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, shown.getVisibility());
        next(launcher, MainActivity.class);
    }

    @Test
    public void expiredAdIsNotShown() throws Exception {
        // The answered ad's expiration time is already past.
        answer(key -> key.equals("gkids/advertise") ? new MockResponse().setBody("[{\"image_url_android\":"
                + "\"https://app.eduapp.example/static/advertise.png\",\"effective_time\":\"2020-01-01 00:00:00\","
                + "\"expiration_time\":\"2021-01-01 00:00:00\"}]") : null);
        startMain();
        AdvertiseManager ads = AdvertiseManager.getInstance();
        // Waits for this answer's expiration time, since the singleton may still hold an earlier
        // test's list.
        waitFor(() -> ads.getAdvertiseRsps() != null && "2021-01-01 00:00:00".equals(ads.getAdvertiseRsps().get(0).getExpiration_time()));
        File image = new File(ads.getImagePath(App.getInstance(), ads.getAdvertiseRsps().get(0)));
        // The image is downloaded, so only the expiry keeps the ad hidden.
        waitFor(image::isFile);
        StartPageActivity launcher = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        assertEquals(View.GONE, launcher.findViewById(R.id.iv_advertise).getVisibility());
        next(launcher, MainActivity.class);
    }

    @Test
    public void adImageThatFailsToDownloadIsNotShown() throws Exception {
        // The ad image answers 404, so the launcher has nothing to show.
        answer(key -> key.equals("static/advertise.png") ? new MockResponse().setResponseCode(404).setBody("gone") : null);
        startMain();
        waitFor(() -> answered.contains("static/advertise.png"));
        // Lets the failed download's handling finish before the launcher starts.
        Thread.sleep(300);
        StartPageActivity launcher = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        assertEquals(View.GONE, launcher.findViewById(R.id.iv_advertise).getVisibility());
        next(launcher, MainActivity.class);
    }

    @Test
    public void redDotsShowOnTheCourseAndMeTabsUntilVisited() throws Exception {
        // the manager outlives each test's App: start with its tab flags down
        RedDotManager.getInstance().newCard = RedDotManager.getInstance().newMe = false;
        signIn(PHONE);
        // the server's counters (gkids/user/red_dot: card 2, coupon 1) are above the stored ones (0)
        MainActivity main = startMain();
        // viewArr holds one dot per tab, indexed by the tab constants; the course dot is placed on
        // the lesson navigation item.
        View courseDot = RedDotManager.getInstance().viewArr.get(RedDotManager.CourseTab);
        View meDot = RedDotManager.getInstance().viewArr.get(RedDotManager.MeTab);
        assertSame(main.findViewById(R.id.navigation_lesson), courseDot.getParent());
        // (the dots are the manager's own views, which outlive each test: the counters tell the sync has run)
        waitFor(() -> RedDotManager.remoteStatus().getCard() == 2
                && courseDot.getVisibility() == View.VISIBLE && meDot.getVisibility() == View.VISIBLE);

        // Visiting the me tab hides only its dot and stores newMe false under a key ending in the
        // gkidno 1001.
        tap(main.findViewById(R.id.navigation_me));
        assertEquals(View.GONE, meDot.getVisibility());
        assertEquals(View.VISIBLE, courseDot.getVisibility());
        assertTrue(SharedPreferencesHelper.getString(App.getInstance(), "red_dot_manager1001", "").contains("\"newMe\":false"));
        tap(main.findViewById(R.id.navigation_lesson));
        assertEquals(View.GONE, courseDot.getVisibility());

        // the same counters again raise nothing
        RedDotManager.getInstance().reloadServer();
        // reloadServer fetches the counters again; the test waits for a nonzero timestamp from
        // that fetch.
        waitFor(() -> RedDotManager.remoteStatus().getTimestamp() != 0);
        assertFalse(RedDotManager.getInstance().newCard);
        assertFalse(RedDotManager.getInstance().newMe);
    }

    @Test
    public void cardStatusesBelongToTheUser() throws Exception {
        signIn(PHONE);
        // Card statuses are stored per user: after logout the same key reads -1.
        CardManager.getInstance().saveStatus(App.getInstance(), "guide_t10", 2);
        assertEquals(2, CardManager.getInstance().getStatus(App.getInstance(), "guide_t10"));
        NetworkApi.getInstance().logout();
        assertEquals(-1, CardManager.getInstance().getStatus(App.getInstance(), "guide_t10"));
    }

    /**
     * The payload is a jump action naming the page by class name, with empty parameters.
     */
    private static GTTransmitMessage message(Class<?> page) {
        GTTransmitMessage message = new GTTransmitMessage();
        message.setPayload(("{\"action\":\"jump\",\"Android_page\":\"" + page.getName() + "\",\"Android_param\":{}}")
                .getBytes(StandardCharsets.UTF_8));
        return message;
    }

    /** Rows of EVENT_TRACK whose value names the push task. */
    private static List<EventTrack> tracked(String task) {
        List<EventTrack> rows = ManagerFactory.getInstance().getEventTrackManager().queryBuilder().list();
        // Drops rows that have no value or name another task.
        rows.removeIf(row -> row.getEvent_value() == null || !row.getEvent_value().contains(task));
        return rows;
    }

    private static List<EventTrack> eventRows(String eventId) {
        List<EventTrack> rows = ManagerFactory.getInstance().getEventTrackManager().queryBuilder().list();
        // Keeps only rows whose event id matches exactly.
        rows.removeIf(row -> !eventId.equals(row.getEvent_id()));
        return rows;
    }

    /** What EventTrackHelper's five-minute period runs. */
    private static void upload() throws Exception {
        // Calls the private uploadEventTrack by reflection; if it is renamed, getDeclaredMethod
        // throws NoSuchMethodException.
        Method upload = EventTrackHelper.class.getDeclaredMethod("uploadEventTrack");
        upload.setAccessible(true);
        upload.invoke(EventTrackHelper.getInstance());
    }

    /** The newest NET_REQUEST row of a request to key. */
    private static NetRequest requestRow(String key) {
        NetRequest found = null;
        for (NetRequest row : ManagerFactory.getInstance().getNetRequestManager().queryBuilder().list()) {
            // Row URLs contain "/api/" plus the key; >= means that among rows with equal start
            // times, the later row in the list wins.
            if (row.getUrl().contains("/api/" + key) && (found == null || row.getStart_time() >= found.getStart_time())) {
                found = row;
            }
        }
        assertNotNull("no request log of " + key, found);
        return found;
    }
}
