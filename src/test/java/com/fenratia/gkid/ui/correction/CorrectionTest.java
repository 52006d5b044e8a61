/*
 * Tests the teacher-correction list and thread screens against BackendServer, opening them as a
 * jump from a page would through H5NativeInteraction.parse. The @Before hook fakes the device:
 * clips last 4.5 s, and microphone reads take real time, so recordings have a real length; @After
 * stops the shared player. Helpers lay out RecyclerView rows at a fixed size, read texts, count or
 * fetch the calls the server received, and read the tracked listen events from the database. The
 * tests cover playback and its acknowledgement, paging, likes, a press-and-hold reply, the reply
 * reminder on leaving, and signed-out or missing-id cases.
 */
package com.fenratia.gkid.ui.correction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.database.ManagerFactory;
import com.fenratia.gkid.database.bean.EventTrack;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.main.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

/** Teacher corrections, reached by a page's or a push's "jump": the list and one correction's thread. */
public class CorrectionTest extends AppTestCase {

    /** The device: every clip plays 4.5 s; the microphone gives 20 ms of quiet per 640-byte read. */
    @Before
    public void device() {
        // MediaInfo(4500, 0) gives every source a 4500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4500, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // sizeInBytes / 32 milliseconds: a 640-byte read sleeps 20 ms, so the recorded
                    // length follows how long the button is held.
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread that reads can still see the
                    // interrupt.
                    Thread.currentThread().interrupt();
                }
                // Reports every requested byte as read and leaves the buffer untouched.
                return sizeInBytes;
            }
        });
    }

    /** The process ends: nothing plays on into the next test. */
    @After
    public void silence() {
        MediaPlayerHelper.getInstance().stop();
    }

    <T extends Activity> T open(Class<T> page, String params) {
        // Signs in before startMain so the screen opens with an account; params is spliced raw
        // into the jump JSON, so it must be JSON.
        signIn("13800000021");
        MainActivity main = startMain();
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + page.getName() + "\",\"Android_param\":" + params + "}");
        return next(main, page);
    }

    static View row(RecyclerView list, int position) {
        list.requestLayout(); // lay out the latest data, even at the same size
        // A fixed 1080 x 20000 layout is tall enough for the rows these tests use to be bound, so
        // the lookup below finds them; a position without a bound holder gives null and a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Counts calls whose key equals key exactly, in the order the server received them.
     */
    int count(String key) {
        int n = 0;
        for (BackendServer.Call call : server.requests()) {
            if (call.key.equals(key)) {
                n++;
            }
        }
        return n;
    }

    BackendServer.Call last(String key) {
        BackendServer.Call found = null;
        for (BackendServer.Call call : server.requests()) {
            // Also matches by host plus path prefix, so a full upload URL without its scheme finds
            // its call; the loop keeps the last match, the newest call.
            if (call.key.equals(key) || (call.host + "/" + call.key).startsWith(key)) {
                found = call;
            }
        }
        assertNotNull("no request " + key, found);
        return found;
    }

    /** The SpeakCorrect "listen" events kept for the next upload of tracked events. */
    static String listened() {
        StringBuilder events = new StringBuilder();
        for (EventTrack event : ManagerFactory.getInstance().getEventTrackManager().queryBuilder().list()) {
            // Only SpeakCorrect events whose value mentions listen are kept, joined with no
            // separator so contains() can search them all.
            if ("SpeakCorrect".equals(event.getEvent_id()) && event.getEvent_value().contains("listen")) {
                events.append(event.getEvent_value());
            }
        }
        return events.toString();
    }

    static void touch(View view, int action, float y) {
        // Down and event time are both now; x is fixed at 10, and a negative y such as -50 lies
        // above the view, which the drag-up tests use.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void correctionListShowsPagesPlaysTheTeachersClipAcknowledgedAndOpensOne() throws Exception {
        CorrectionListActivity list = open(CorrectionListActivity.class, "{}");
        RecyclerView rows = list.findViewById(R.id.xRecyclerView);
        // refresh header, two corrections, load-more footer
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // Position 1 is the first correction, since position 0 is the refresh header.
        View first = row(rows, 1);
        assertEquals("L2·W3D5", text(first, R.id.tv_course_no));
        assertEquals("Hello, Gilly!", text(first, R.id.tv_name));
        assertEquals("老师点评（1）", text(first, R.id.tv_description));
        assertEquals("4”", text(first, R.id.tv_correction));
        assertEquals("03.01 18:30", text(first, R.id.tv_req_time));
        // The second correction shows no clip section.
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.cl_correction).getVisibility());

        first.findViewById(R.id.tv_correction).performClick();
        // The first tap on the clip sends one acknowledgement carrying the correction's id.
        waitFor(() -> count("gkids/correction/user_ack") == 1);
        assertEquals("{\"correction_id\":\"c71\"}", last("gkids/correction/user_ack").body);
        waitFor(() -> row(rows, 1).findViewById(R.id.iv_speaker_anim).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.iv_speaker).getVisibility());
        // the clip ends: the row stops animating
        waitFor(() -> MediaPlayerHelper.getInstance().isPlaying());
        // Advancing the looper 5 s passes the 4.5 s duration, so completion fires and the row
        // stops animating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.iv_speaker_anim).getVisibility());
        // the listened length is kept for the event upload: the whole 4.5 s clip
        waitFor(() -> listened().contains("\"duration\":4.5"));

        // the next page asks from the rows it has
        rows.getLayoutManager().scrollToPosition(3);
        ((com.jcodecraeer.xrecyclerview.XRecyclerView) rows).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Six items is the header, four corrections and the footer.
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        // offset=2 is the number of corrections the list already had.
        assertTrue(last("gkids/correction/list").path.contains("offset=2"));

        row(rows, 1).performClick();
        CorrectionActivity thread = next(list, CorrectionActivity.class);
        // The thread screen receives the tapped correction as JSON in its intent, and its id must
        // be 7.
        assertEquals(7, new Gson().fromJson(thread.getIntent().getStringExtra("correctionRspJson"), JsonObject.class).get("id").getAsInt());
    }

    @Test
    public void correctionThreadShowsTheTalkTakesLikesRecordsAReplyAndRemindsOnce() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        CorrectionActivity thread = open(CorrectionActivity.class, "{\"requestId\":7}");
        RecyclerView rows = thread.findViewById(R.id.xRecyclerView);
        // refresh header, the correction's header, teacher voice, teacher emoji, child reply, footer
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        View header = row(rows, 1);
        assertEquals("L2·W3D5", text(header, R.id.tv_course_no));
        assertEquals("Hello, Gilly!", text(header, R.id.tv_name));
        View teacher = row(rows, 2);
        assertEquals("Amy", text(teacher, R.id.tv_name));
        assertEquals("4”", text(teacher, R.id.tv_correction));
        assertEquals("Good job! Watch the \"th\".", text(teacher, R.id.tv_comment));
        assertNotNull(row(rows, 3).findViewById(R.id.iv_emoji));
        assertEquals("Lily", text(row(rows, 4), R.id.tv_name));
        assertEquals("3”", text(row(rows, 4), R.id.tv_correction));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.cl_bottom).getVisibility());

        teacher.performClick();
        waitFor(() -> count("gkids/correction/user_ack") == 1);

        // The first tap likes (thumb 1) and the second, a second later, unlikes (thumb 0); the
        // label follows each answer.
        thread.findViewById(R.id.ll_like).performClick();
        waitFor(() -> "已赞".equals(text(thread.getWindow().getDecorView(), R.id.tv_like)));
        assertEquals("{\"request_id\":7,\"thumb\":1}", last("gkids/correction/thumb").body);
        Thread.sleep(1100); // one tap a second
        thread.findViewById(R.id.ll_like).performClick();
        waitFor(() -> "点赞".equals(text(thread.getWindow().getDecorView(), R.id.tv_like)));
        assertEquals("{\"request_id\":7,\"thumb\":0}", last("gkids/correction/thumb").body);

        View reply = thread.findViewById(R.id.tv_reply);
        // A press at y 5, inside the button, starts recording and shows the recording dialog.
        touch(reply, MotionEvent.ACTION_DOWN, 5);
        assertEquals("松开结束", text(thread.getWindow().getDecorView(), R.id.tv_reply_text));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.cl_reply_dialog).getVisibility());
        // A 1.5 s hold is long enough to send; the short-hold test below shows 300 ms is not.
        Thread.sleep(1500);
        touch(reply, MotionEvent.ACTION_UP, 5);
        assertEquals(View.GONE, thread.findViewById(R.id.cl_reply_dialog).getVisibility());
        // The number of thread loads before the reply, so that a reload after sending can be
        // detected.
        int loads = count("gkids/correction/7");
        waitFor(() -> count("gkids/correction/reply") == 1);
        JsonObject sent = JsonParser.parseString(last("gkids/correction/reply").body).getAsJsonObject();
        assertEquals(7, sent.get("request_id").getAsInt());
        // each reply's audio has a name of its own (child id and time), as an avatar has
        String url = sent.get("url").getAsString();
        assertTrue(url, url.matches("https://app\\.eduapp\\.example/upload/other/c1001-\\d+\\.wav"));
        // The audio is uploaded with a PUT to that URL; last() matches it by host and path prefix.
        assertEquals("PUT", last(url.substring("https://".length())).method);
        int length = sent.get("record_length_ms").getAsInt();
        // what the microphone gave while it was held (the wav's own length)
        assertTrue("recorded " + length + " ms", length > 0 && length <= 1600);
        assertEquals(36, sent.get("correction_id").getAsString().length());
        // After the reply is sent, the thread is loaded again.
        waitFor(() -> count("gkids/correction/7") > loads);

        // the first time out, a reminder to reply stands in the way; the second goes
        thread.finish();
        assertFalse(thread.isFinishing());
        ViewGroup content = thread.findViewById(android.R.id.content);
        View reject = content.findViewById(R.id.tv_reject);
        assertNotNull(reject);
        reject.performClick();
        // Rejecting removes the reminder from the content view, and the next finish goes through.
        assertEquals(null, content.findViewById(R.id.tv_reject));
        thread.finish();
        assertTrue(thread.isFinishing());
    }

    @Test
    public void aShortHoldOrADragUpSendsNoReply() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        CorrectionActivity thread = open(CorrectionActivity.class, "{\"requestId\":7}");
        RecyclerView rows = thread.findViewById(R.id.xRecyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        View reply = thread.findViewById(R.id.tv_reply);
        View page = thread.getWindow().getDecorView();

        touch(reply, MotionEvent.ACTION_DOWN, 5);
        Thread.sleep(300);
        touch(reply, MotionEvent.ACTION_UP, 5);
        // A 300 ms hold is too short: a message is shown instead of sending anything.
        assertEquals("说话时间太短", text(page, R.id.tv_reply_dialog));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.cl_reply_dialog).getVisibility());
        // After 2.1 s of looper time, the short-hold message has been hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, thread.findViewById(R.id.cl_reply_dialog).getVisibility());

        Thread.sleep(1000); // a new press within a second of the last is ignored
        touch(reply, MotionEvent.ACTION_DOWN, 5);
        Thread.sleep(1500);
        // Moving above the button, to y -50, switches the labels to their cancel texts.
        touch(reply, MotionEvent.ACTION_MOVE, -50);
        assertEquals("松开取消", text(page, R.id.tv_reply_text));
        assertEquals("松开取消发送", text(page, R.id.tv_reply_dialog));
        // Releasing while above cancels and puts the label back to its idle text.
        touch(reply, MotionEvent.ACTION_UP, -50);
        assertEquals("按住说话", text(page, R.id.tv_reply_text));
        // The 500 ms wait and the idle give a late upload time to show up; neither the presign nor
        // the reply request was made.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("gkids/upload/presign_urls"));
        assertEquals(0, count("gkids/correction/reply"));
    }

    @Test
    public void withoutTheMicrophonePermissionAPressOnlyAsksForIt() throws Exception {
        CorrectionActivity thread = open(CorrectionActivity.class, "{\"requestId\":7}");
        RecyclerView rows = thread.findViewById(R.id.xRecyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        // Here RECORD_AUDIO was never granted, so a press only requests it; no recording label or
        // dialog appears.
        touch(thread.findViewById(R.id.tv_reply), MotionEvent.ACTION_DOWN, 5);
        assertTrue(Arrays.asList(shadowOf(thread).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        assertEquals("按住说话", text(thread.getWindow().getDecorView(), R.id.tv_reply_text));
        assertEquals(View.GONE, thread.findViewById(R.id.cl_reply_dialog).getVisibility());
    }

    @Test
    public void theReplyReminderComesOnceAndOnlyWhereAReplyCanBeMade() throws Exception {
        // Correction 8's thread has no reply bar, so leaving it needs no reminder and finishes at
        // once.
        CorrectionActivity empty = open(CorrectionActivity.class, "{\"requestId\":8}");
        waitFor(() -> empty.findViewById(R.id.cl_bottom).getVisibility() == View.GONE);
        empty.finish();
        assertTrue(empty.isFinishing());

        H5NativeInteraction.parse(empty, "{\"action\":\"jump\",\"Android_page\":\"" + CorrectionActivity.class.getName()
                + "\",\"Android_param\":{\"requestId\":7}}");
        CorrectionActivity thread = next(empty, CorrectionActivity.class);
        RecyclerView rows = thread.findViewById(R.id.xRecyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        // Correction 7 can take a reply, so the first finish is blocked by the reminder until it
        // is rejected.
        thread.finish();
        assertFalse(thread.isFinishing());
        thread.findViewById(R.id.tv_reject).performClick();
        thread.finish();
        assertTrue(thread.isFinishing());

        // A new thread screen for the same correction leaves at once: the reminder has already
        // been shown and is not shown again.
        H5NativeInteraction.parse(thread, "{\"action\":\"jump\",\"Android_page\":\"" + CorrectionActivity.class.getName()
                + "\",\"Android_param\":{\"requestId\":7}}");
        CorrectionActivity again = next(thread, CorrectionActivity.class);
        RecyclerView againRows = again.findViewById(R.id.xRecyclerView);
        waitFor(() -> againRows.getAdapter().getItemCount() == 6);
        again.finish();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aSecondTapStopsTheClipAndTheAcknowledgementGoesOnce() throws Exception {
        CorrectionListActivity list = open(CorrectionListActivity.class, "{}");
        RecyclerView rows = list.findViewById(R.id.xRecyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        row(rows, 1).findViewById(R.id.tv_correction).performClick();
        waitFor(() -> MediaPlayerHelper.getInstance().isPlaying());
        waitFor(() -> count("gkids/correction/user_ack") == 1);

        // Waiting past the 300 ms the speaker needs between taps lets the second tap count and
        // stop the clip.
        Thread.sleep(400); // the speaker takes one tap in 300 ms
        row(rows, 1).findViewById(R.id.tv_correction).performClick();
        assertFalse(MediaPlayerHelper.getInstance().isPlaying());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.iv_speaker_anim).getVisibility());

        Thread.sleep(400);
        // A third tap plays the clip again and the animation returns.
        row(rows, 1).findViewById(R.id.tv_correction).performClick();
        waitFor(() -> MediaPlayerHelper.getInstance().isPlaying());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.iv_speaker_anim).getVisibility());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Playing again sends no second acknowledgement; the correction is acknowledged once.
        assertEquals(1, count("gkids/correction/user_ack"));
    }

    @Test
    public void signedOutOrWithoutACorrectionTheScreensShowNothing() throws Exception {
        MainActivity main = startMain();
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + CorrectionActivity.class.getName()
                + "\",\"Android_param\":{\"requestId\":7}}");
        // Signed out, the thread screen finishes as soon as it opens.
        assertTrue(next(main, CorrectionActivity.class).isFinishing());
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + CorrectionListActivity.class.getName()
                + "\",\"Android_param\":{}}");
        CorrectionListActivity list = next(main, CorrectionListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The signed-out list sends no request and holds only its two fixed items, the header and
        // the footer.
        assertEquals(0, count("gkids/correction/list"));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.xRecyclerView)).getAdapter().getItemCount());

        // Signed in, a jump without a requestId still closes the thread screen at once.
        signIn("13800000021");
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + CorrectionActivity.class.getName()
                + "\",\"Android_param\":{}}");
        assertTrue(next(main, CorrectionActivity.class).isFinishing());
    }
}
