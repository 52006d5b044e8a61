/*
 * Reaches the course pages the way H5 content does, by handing H5NativeInteraction a jump action,
 * then checks what each page loads, shows and sends to the backend. Helpers build the jump JSON,
 * pull UnityPlayerActivity intents out of the started-for-result queue, and find moments pages by
 * video id. One test copies answers into a temporary directory, writes a week ending on the run's
 * own day and restarts the server on it, replacing the shared server field. Asynchronous work is
 * awaited with waitFor or by idling the main looper, and some steps sleep past the pages'
 * double-tap guards.
 */
package com.fenratia.gkid.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ai.selnetix.gogokidz.UnityPlayerActivity;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.moments.MomentsInfoRsp;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.course.moments.AllMomentsFragment;
import com.fenratia.gkid.ui.course.moments.CurrentMomentsFragment;
import com.fenratia.gkid.ui.course.moments.MomentsActivity;
import com.fenratia.gkid.ui.course.moments.VideoFragment;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.unity.LessonRecorder;
import com.fenratia.gkid.utils.CardManager;
import com.fenratia.gkid.utils.CourseNetworkHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/**
 * The pages of the course area: the pre-lesson guide (a course card) and those only the H5
 * jump route reaches: weekend quiz, Gilly's clothes and punch cards, moments, op diamond.
 */
public class CoursePagesTest extends CourseTestCase {

    /** Signs in, starts the app and has a page (or a push) jump to page with params, as H5 does. */
    private <T extends Activity> T jump(Class<T> page, String params) throws Exception {
        // Sign-in comes before the jump so the page opens for a logged-in user.
        signIn(PHONE);
        MainActivity main = startMain();
        // The page's class name goes in as Android_page and params is spliced in raw as
        // Android_param, so it must already be a JSON object such as "{}" or one with
        // general_course_id and user_course_id.
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + page.getName()
                + "\",\"Android_param\":" + params + "}");
        return next(main, page);
    }

    private static Intent startedUnity(Activity from) {
        // Drains the started-for-result queue until an intent targets UnityPlayerActivity,
        // discarding any others on the way; returns null once the queue is empty, which lets
        // waitFor try again.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (UnityPlayerActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }

    /** Taps "start" and agrees in the dialog, the lesson permissions held; the Unity screen's intent. */
    private Intent startQuiz(QuizActivity quiz) throws Exception {
        shadowOf(App.getInstance()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        quiz.findViewById(R.id.iv_start).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda keep the intent it found, since a lambda can capture
        // only effectively final locals.
        Intent[] unity = new Intent[1];
        waitFor(() -> (unity[0] = startedUnity(quiz)) != null);
        return unity[0];
    }

    @Test
    public void weekendQuizShowsTheBestScoreAndStartsInUnity() throws Exception {
        QuizActivity quiz = jump(QuizActivity.class, "{}");
        TextView score = quiz.findViewById(R.id.tv_score);
        // The score text is filled in after the page opens, so it is polled rather than read once.
        waitFor(() -> "Best Score: 85".equals(score.getText().toString()));

        Intent unity = startQuiz(quiz);
        // The schedule request is matched on the end of its path, version query included.
        assertTrue(server.requests().stream().anyMatch(c -> c.path.endsWith("gkids/user/weekend_quiz/schedule?version=4.0.2")));
        assertEquals("s101", unity.getStringExtra("scheduleId"));
        assertEquals("uc101-1", unity.getStringExtra("userCourseId"));
        String lesson = FileUtils.getCachePath(quiz, "lesson") + "/uc101-1";
        assertEquals("file://" + lesson + ",8", unity.getStringExtra("lessonUri")); // the quiz module
        // The cached file, though named uc101-1, holds the JSON of course uc101.
        assertTrue(new String(Files.readAllBytes(Paths.get(lesson)), StandardCharsets.UTF_8).startsWith("{\"id\": \"uc101\""));
        // The UnityPlayerActivity screen gets the signed-in user's token inside userInfoJson.
        assertTrue(unity.getStringExtra("userInfoJson").contains("\"Token\":\"token-u1001\""));
    }

    @Test
    public void aQuizRecordTheUnityScreenKeptIsSentOnReturn() throws Exception {
        QuizActivity quiz = jump(QuizActivity.class, "{}");
        Intent unity = startQuiz(quiz);
        // A recorder is saved under uc101-1 as the lesson screen would leave it, so the return has
        // a record to send.
        CourseNetworkHelper.save(quiz, "uc101-1", new LessonRecorder("s101", "c1001", "uc101-1", "reading-quiz-v2"));
        // The user_info count is taken before the return so exactly one more call can be asserted.
        long infos = requests("gkids/user/weekend_quiz/user_info");

        // The result for the Unity intent carries user_course_id, and the record saved under that
        // id is what gets sent.
        shadowOf(quiz).receiveResult(unity, 0, new Intent().putExtra("user_course_id", "uc101-1"));
        // Waits for both the single record post and the saved recorder being cleared, so the
        // record is sent once and not kept afterwards.
        waitFor(() -> server.records().size() == 1 && CourseNetworkHelper.get(quiz, "uc101-1") == null);
        assertEquals("gkids/user/weekend_quiz/record", server.records().get(0).key);
        assertTrue(server.records().get(0).body.contains("uc101-1"));
        assertEquals(infos + 1, requests("gkids/user/weekend_quiz/user_info")); // the best score again
    }

    @Test
    public void preLessonGuideOpensEachStepAndCountsAVisitOnce() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        cardRow(openCourseTab(main), 6).performClick(); // the course_tut card k7
        GuideLessonActivity guide = next(main, GuideLessonActivity.class);
        RecyclerView steps = guide.findViewById(R.id.rv_lesson);
        RatingBar stars = guide.findViewById(R.id.rb_card);
        // The guide lists three steps and none has been visited, so the rating starts at 0.
        assertEquals(3, steps.getAdapter().getItemCount());
        assertEquals("如何上课", ((TextView) item(steps, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(0f, stars.getRating(), 0.01);

        item(steps, 2).performClick();
        Intent invite = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("https://www.eduapp.example/app/inner/invite_reward.html?key=bzr", invite.getStringExtra("url"));
        // One of three steps visited raises the rating above 0; its exact value is not asserted.
        waitFor(() -> stars.getRating() > 0); // a third of the guide done

        Thread.sleep(400); // past the double-tap guard
        item(steps, 2).performClick(); // again: the page opens, the count stays
        assertEquals(WebActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Both the card k7 and the step key k7_2 (card id, underscore, step index 2) stay at
        // status 1, so the second visit was not counted again.
        assertEquals(1, CardManager.getInstance().getStatus(guide, "k7"));
        assertEquals(1, CardManager.getInstance().getStatus(guide, "k7_2"));
    }

    @Test
    public void gillyPageShowsThePunchCardsTicketsAndStars() throws Exception {
        GillyChangeClothActivity gilly = jump(GillyChangeClothActivity.class, "{}");
        RecyclerView cards = gilly.findViewById(R.id.rv_punch);
        TextView tickets = gilly.findViewById(R.id.tv_ticket);
        TextView stars = gilly.findViewById(R.id.tv_star);
        // The list, the tickets and the stars come from separate loads, so all three are awaited
        // together; note the two texts use different marks, × and x.
        waitFor(() -> cards.getAdapter().getItemCount() == 1 && "× 2".equals(tickets.getText().toString())
                && "x 26".equals(stars.getText().toString()));
        assertTrue(((TextView) gilly.findViewById(R.id.tv_status)).getText().toString().contains("未学习"));
        // no lesson today on the card: resting
        assertEquals("休息中", ((TextView) item(cards, 0).findViewById(R.id.tv_punch)).getText().toString());

        gilly.findViewById(R.id.iv_go_gilly).performClick();
        Intent cloth = shadowOf(gilly).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), cloth.getComponent().getClassName());
        // Only the url's ending is matched, so the host is left free.
        assertTrue(cloth.getStringExtra("url").endsWith("/app/inner/gilly_change_cloth.html"));
        assertEquals("Gilly换装", cloth.getStringExtra("title"));
    }

    /**
     * A week of five lessons ending today (status 30: today's not punched yet), written where the
     * stand-in reads its answers, beside the other answers the page asks for: the stand-in serves
     * fixed files, and which day is today only the test knows.
     */
    private void serveAWeekEndingToday() throws Exception {
        // A fresh temporary directory mirrors the resource layout by key, so the restarted server
        // finds the copied answers at the same relative paths.
        File data = Files.createTempDirectory("course-today").toFile();
        for (String key : new String[]{"gkids/report/r101.json", "gkids/share/course_result.json",
                "gkids/user/gilly_summary.json", "gkids/user/gilly_star.json"}) {
            File to = new File(data, key);
            to.getParentFile().mkdirs();
            Files.copy(Paths.get("src/test/resources/backend", key), to.toPath());
        }
        StringBuilder courses = new StringBuilder();
        Calendar day = Calendar.getInstance();
        // Starting four days back makes the five days run up to and including today, day -4
        // through day 0.
        day.add(Calendar.DAY_OF_YEAR, -4);
        for (int i = 0; i < 5; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            // Builds s101 to s105: i < 4 gives status 20 for s101 to s104 and 30 for s105,
            // today's; a comma goes before every entry but the first, and each timestamp keeps the
            // current time of day.
            courses.append(i == 0 ? "" : ",").append("{\"schedule_id\":\"s10").append(i + 1)
                    .append("\",\"report_id\":\"r101\",\"status\":").append(i < 4 ? 20 : 30)
                    .append(",\"star_num\":3,\"timestamp\":").append(day.getTimeInMillis())
                    .append(",\"punched_at_schedule_week\":true}");
        }
        File results = new File(data, "gkids/punch/results.json");
        results.getParentFile().mkdirs();
        // One card of duration 4 with one week whose continue_punched_count is 4, matching the
        // four status-20 days before today.
        Files.write(results.toPath(), ("{\"code\":\"0\",\"data\":{\"cards\":[{\"duration\":4,\"weeks\":[{\"course_week_no\":1,"
                + "\"continue_punched_count\":4,\"courses\":[" + courses + "]}]}]}}").getBytes(StandardCharsets.UTF_8));
        // The running server is closed and the field replaced with one serving the new directory,
        // so every later request and count goes to it.
        server.close();
        server = BackendServer.start(data);
    }

    @Test
    public void punchingTodaysLessonShowsThePosterThenTheStarsWon() throws Exception {
        signIn(PHONE);
        // The week is served after signIn and before startMain, so the main screen and the page
        // both talk to the new server.
        serveAWeekEndingToday();
        MainActivity main = startMain();
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + GillyChangeClothActivity.class.getName()
                + "\",\"Android_param\":{}}");
        GillyChangeClothActivity gilly = next(main, GillyChangeClothActivity.class);
        RecyclerView cards = gilly.findViewById(R.id.rv_punch);
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        View card = item(cards, 0);
        // The four-day streak comes straight from the served continue_punched_count.
        assertEquals("4", ((TextView) card.findViewById(R.id.tv_continue_days)).getText().toString());
        // The fifth weekday slot is today, since the served week ends today.
        assertEquals("今天", ((TextView) card.findViewById(R.id.tv_week_5)).getText().toString());
        assertEquals("立即打卡", ((TextView) card.findViewById(R.id.tv_punch)).getText().toString());

        card.findViewById(R.id.ll_punch_bg).performClick();
        // the poster of today's lesson, the punch sent; then the cards reload and the stars won show
        waitFor(() -> server.requests().stream().anyMatch(c -> c.key.equals("gkids/share/course_result")
                && c.body.equals("{\"schedule_id\":\"s105\"}")));
        // A second results request shows the punch cards were reloaded after the punch.
        waitFor(() -> requests("gkids/punch/results") == 2);
        List<Dialog> shown = new ArrayList<>();
        // The shown dialogs are copied into a list so they can be searched with a stream.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(dialog);
        }
        assertTrue(shown.stream().anyMatch(d -> d instanceof PunchDialog));
        // The latest dialog is the stars-won one; +3 matches the star_num served for s105.
        Dialog won = ShadowDialog.getLatestDialog();
        assertTrue(won.isShowing());
        assertEquals("+3", ((TextView) won.findViewById(R.id.tv_star)).getText().toString());
    }

    /** The page of the pager showing moment id, and its fragment. */
    private static VideoFragment video(Fragment tab, int id) {
        // Looks through the tab's child fragments for the VideoFragment whose MOMENTS argument has
        // the id; returns null when none has it, as for id 1 after the refresh below swaps ids 1
        // and 2 for 3 and 4.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page instanceof VideoFragment
                    && ((MomentsInfoRsp.VideoBean) page.getArguments().getParcelable(VideoFragment.MOMENTS)).getId() == id) {
                return (VideoFragment) page;
            }
        }
        return null;
    }

    private static Fragment shownTab(MomentsActivity moments) {
        return moments.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the moments of course gc101 (its drag guide seen before: its hand moves for ever). */
    private MomentsActivity openMoments() throws Exception {
        // Saved before the jump so the page finds the guide already seen when it opens.
        SharedPreferencesHelper.saveBoolean(App.getInstance(), "moments_guide_shown", true);
        MomentsActivity moments = jump(MomentsActivity.class, "{\"general_course_id\":\"gc101\",\"user_course_id\":\"uc101\"}");
        // Ready once the current-course tab is in the container and the page for video 1 exists.
        waitFor(() -> shownTab(moments) instanceof CurrentMomentsFragment && video(shownTab(moments), 1) != null);
        return moments;
    }

    @Test
    public void momentsShowTheCourseVideosTakeALikeAndSwitchToAll() throws Exception {
        MomentsActivity moments = openMoments();
        assertTrue(server.requests().stream().anyMatch(c -> c.key.equals("gkids/user/moments/info") && c.body.contains("gc101")));
        ViewPager pager = shownTab(moments).getView().findViewById(R.id.vvp_back_play);
        // The course's answer holds two videos, one pager page each.
        assertEquals(2, pager.getAdapter().getCount());

        View first = video(shownTab(moments), 1).getView();
        TextView likes = first.findViewById(R.id.tv_like);
        // Before a like the label reads like; once the like goes through it turns into the count
        // 4.
        assertEquals("like", likes.getText().toString());
        first.findViewById(R.id.iv_like).performClick();
        waitFor(() -> "4".equals(likes.getText().toString()));
        BackendServer.Call like = server.requests().stream().filter(c -> c.key.equals("gkids/user/moments/like")).findFirst().get();
        // The like request carries the user course id uc101 given in the jump params.
        assertTrue(like.body.contains("uc101"));

        // pulled down when the course has other videos: the pages show the new ones
        serveChanged("gkids/user/moments/info", answer -> answer.replace("\"id\": 1,", "\"id\": 3,").replace("\"id\": 2,", "\"id\": 4,"));
        View refresh = shownTab(moments).getView().findViewById(R.id.srl_page);
        long now = SystemClock.uptimeMillis();
        // Down, a move 390 px lower, then up on the refresh layout, 20 ms apart, is the pull that
        // starts a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, 400, 0));
        // Done when video 3 is shown and video 1 is gone, so the pages were replaced rather than
        // added to.
        waitFor(() -> video(shownTab(moments), 3) != null && video(shownTab(moments), 1) == null);

        moments.findViewById(R.id.tv_all).performClick();
        // Switching to the all tab must make exactly one moments/all request, and its pager must
        // then fill.
        waitFor(() -> shownTab(moments) instanceof AllMomentsFragment && requests("gkids/user/moments/all") == 1);
        waitFor(() -> ((ViewPager) shownTab(moments).getView().findViewById(R.id.vvp_back_play)).getAdapter().getCount() > 0);
    }

    @Test
    public void aLoudMicrophoneSendsGilliesOnlyWhileInteractionIsOn() throws Exception {
        // the child speaks up: the microphone hears a loud tone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Writes 16-bit samples two bytes at a time; the bound i + 1 < end leaves an odd
                // last byte untouched.
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                    audioData[i] = 0;
                    audioData[i + 1] = (byte) ((i / 2) % 2 == 0 ? 0x40 : 0xC0);
                }
                try {
                    // At 32 bytes per millisecond, a 3200-byte read sleeps 100 ms, so reads are
                    // paced like a live microphone.
                    Thread.sleep(sizeInBytes / 32); // 16 kHz, 16 bit: the time the frame takes
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 bytes and ends early.
                    return 0;
                }
                return sizeInBytes;
            }
        });
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MomentsActivity moments = openMoments();
        View page = video(shownTab(moments), 1).getView();
        ViewGroup gillies = page.findViewById(R.id.gv_gilly);
        // Only additions are counted and removals ignored, so the count keeps every gilly that
        // ever flew.
        AtomicInteger flown = new AtomicInteger(); // each gilly is a child, gone when its flight ends
        gillies.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                flown.incrementAndGet();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        TextView interaction = page.findViewById(R.id.tv_mute);

        // The starting interaction state is not assumed: the switch is tapped only when the label
        // is not 互动开, and the looper is idled so the label updates.
        if (!"互动开".equals(interaction.getText().toString())) {
            page.findViewById(R.id.iv_mute).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("互动开", interaction.getText().toString());
        // the level is read each second after 5 s
        for (int i = 0; i < 300 && flown.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(flown.get() > 0);

        Thread.sleep(1000); // past the double-tap guard
        page.findViewById(R.id.iv_mute).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("互动关", interaction.getText().toString());
        // Taken after interaction is switched off; the 2.1 s wait covers two one-second reads,
        // during which no gilly may be added.
        int before = flown.get();
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, flown.get());
    }

    /** Records the op dialog events posted. */
    public static class OpEvents {
        /**
         * EventBus fills the list on the posting thread; the test reads it only after the page has
         * finished.
         */
        final List<OpDialogEvent> got = new ArrayList<>();

        @Subscribe
        public void on(OpDialogEvent event) {
            got.add(event);
        }
    }

    @Test
    public void diamondToClaimPostsTheClaimAndCloses() throws Exception {
        OpEvents events = new OpEvents();
        // Registered before the jump so an event posted as the page opens or closes is caught.
        EventBus.getDefault().register(events);
        OpDiamondActivity diamond = jump(OpDiamondActivity.class,
                "{\"url\":\"https://www.learning.example/app/inner/diamond.html\",\"title\":\"钻石\",\"gifted\":false}");
        assertEquals("您有一颗钻石待领取", ((TextView) diamond.findViewById(R.id.tv_dlg_title)).getText().toString());
        assertEquals("立即领取", ((TextView) diamond.findViewById(R.id.tv_get)).getText().toString());

        diamond.findViewById(R.id.tv_get).performClick();
        // The claim tap finishes the page, and exactly one OpDialogEvent must have been posted by
        // then.
        waitFor(diamond::isFinishing);
        assertEquals(1, events.got.size());
    }

    @Test
    public void aClaimedDiamondOnlyCloses() throws Exception {
        OpEvents events = new OpEvents();
        EventBus.getDefault().register(events);
        OpDiamondActivity diamond = jump(OpDiamondActivity.class,
                "{\"url\":\"https://www.learning.example/app/inner/diamond.html\",\"title\":\"钻石\",\"gifted\":true}");
        assertEquals("钻石已领取", ((TextView) diamond.findViewById(R.id.tv_dlg_title)).getText().toString());
        diamond.findViewById(R.id.iv_dlg_close).performClick();
        // Closing a claimed diamond finishes the page at once, with no wait.
        assertTrue(diamond.isFinishing());
        // Waits 1.2 s and idles the main looper so any delayed event would have arrived before
        // asserting that none did.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.got.size() > 0);
    }
}
