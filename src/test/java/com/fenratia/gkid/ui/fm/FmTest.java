/*
 * Tests the FM music screen and PlaybackService together under Robolectric and the test backend.
 * Each test registers a service binder by hand (startableService), then reaches MusicActivity the
 * way a page's jump would, through H5NativeInteraction.parse on the shared MainActivity.
 * ShadowMediaPlayer reports 90 s for every source, so song ends and seeks are timed on the looper
 * clock. The last song and mode persist through PreferenceManager and the playing state through
 * the service; @After destroys the service so no player carries into the next test.
 */
package com.fenratia.gkid.ui.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.media.player.PlayMode;
import com.fenratia.media.player.PlaybackService;
import com.fenratia.media.utils.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The FM player, reached by a page's or a push's "jump". */
public class FmTest extends AppTestCase {

    /**
     * Titles of the first two songs in the order the test backend's list serves them.
     */
    static final String FIRST = "Twinkle Twinkle Little Star";
    static final String SECOND = "The Wheels on the Bus";

    /**
     * Created once and reused, so a second visit is started from the same MainActivity.
     */
    private MainActivity main;
    private ServiceController<PlaybackService> service;

    /** The device plays every song for 90 s. */
    @Before
    public void device() {
        // MediaInfo(90000, 0): a length of 90000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
    }

    /** The process ends: the service goes and takes the process-wide player with it. */
    @After
    public void endService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** What Android does for bindService: it creates PlaybackService and hands its binder to the caller. */
    PlaybackService startableService() {
        // create runs onCreate; the binder from onBind is registered for this exact intent, so
        // only a bindService call with an equal intent receives it.
        service = Robolectric.buildService(PlaybackService.class).create();
        Intent bind = new Intent(App.getInstance(), PlaybackService.class);
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(App.getInstance(), PlaybackService.class), service.get().onBind(bind));
        return service.get();
    }

    ActivityController<MusicActivity> openFm() {
        if (main == null) {
            main = startMain();
        }
        // The jump JSON names MusicActivity with empty params; parse starts it from main, and the
        // intent Robolectric recorded is then built and set up by hand.
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + MusicActivity.class.getName() + "\",\"Android_param\":{}}");
        return Robolectric.buildActivity(MusicActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static String text(MusicActivity fm, int id) {
        return ((TextView) fm.findViewById(id)).getText().toString();
    }

    static int icon(MusicActivity fm, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by resource id.
        return shadowOf(((ImageView) fm.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void drag(MusicActivity fm, int progress) {
        SeekBar bar = fm.findViewById(R.id.seek_bar);
        // The listener gets the whole gesture in order, start tracking, the new progress, stop
        // tracking, as a finger would give it.
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        finger.onStopTrackingTouch(bar);
    }

    int listLoads() {
        // Counts list loads, which shows whether a second visit reused the list or fetched it
        // again.
        return (int) server.requests().stream().filter(call -> call.key.equals("gkids/fm/list_all")).count();
    }

    @Test
    public void fmListsPlaysPausesSkipsSwitchesModeSeeksAndStopsForACall() throws Exception {
        PlaybackService playback = startableService();
        MusicActivity fm = openFm().get();
        waitFor(() -> FIRST.equals(text(fm, R.id.tv_title)) && playback.isPlaying());
        // 90000 ms from the media info shows as 01:30.
        assertEquals("01:30", text(fm, R.id.tv_duration));
        assertEquals(android.view.View.GONE, fm.findViewById(R.id.ll_loading).getVisibility());
        // These are the icons shown while playing and in the starting mode.
        assertEquals(R.mipmap.icon_zanting, icon(fm, R.id.iv_play));
        assertEquals(R.mipmap.icon_shunxu, icon(fm, R.id.iv_mode));
        assertEquals(FIRST, PreferenceManager.lastPlaySong(fm));

        fm.findViewById(R.id.iv_play).performClick();
        assertFalse(playback.isPlaying());
        assertEquals(R.mipmap.icon_bofang, icon(fm, R.id.iv_play));
        Thread.sleep(500); // the play button takes one tap in 50 ms
        fm.findViewById(R.id.iv_play).performClick();
        assertTrue(playback.isPlaying());
        assertEquals(R.mipmap.icon_zanting, icon(fm, R.id.iv_play));

        fm.findViewById(R.id.iv_xia).performClick();
        waitFor(() -> SECOND.equals(text(fm, R.id.tv_title)) && playback.isPlaying());
        // 02:00 is not the 90 s the player reports here, so the length shown is not taken from the
        // player.
        assertEquals("02:00", text(fm, R.id.tv_duration));
        assertEquals(SECOND, PreferenceManager.lastPlaySong(fm));
        fm.findViewById(R.id.iv_shang).performClick();
        waitFor(() -> FIRST.equals(text(fm, R.id.tv_title)) && playback.isPlaying());
        assertEquals(FIRST, PreferenceManager.lastPlaySong(fm));

        fm.findViewById(R.id.iv_mode).performClick();
        // One tap on the mode button moves from the starting mode to SINGLE, saves it and shows a
        // toast.
        assertEquals(PlayMode.SINGLE, PreferenceManager.lastPlayMode(fm));
        assertEquals(R.mipmap.icon_danqu, icon(fm, R.id.iv_mode));
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());

        drag(fm, 50);
        shadowOf(Looper.getMainLooper()).idle();
        // The bar runs from 0 to 100: 50 of a 90000 ms song is 45000 ms, shown as 00:45; the
        // position may already be a little past that because play continues.
        assertEquals("00:45", text(fm, R.id.tv_progress));
        assertTrue("at " + playback.getProgress(), playback.getProgress() >= 45000);

        TelephonyManager phone = (TelephonyManager) playback.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow changes the call state, and idling delivers it to the service's listener,
        // which pauses play and updates the screen's icon.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playback.isPlaying());
        assertEquals(R.mipmap.icon_bofang, icon(fm, R.id.iv_play));
    }

    @Test
    public void theLastSongAndModeAreTakenUpOnTheNextVisit() throws Exception {
        PlaybackService playback = startableService();
        ActivityController<MusicActivity> first = openFm();
        waitFor(() -> FIRST.equals(text(first.get(), R.id.tv_title)) && playback.isPlaying());
        first.get().findViewById(R.id.iv_xia).performClick();
        first.get().findViewById(R.id.iv_mode).performClick();
        waitFor(() -> SECOND.equals(text(first.get(), R.id.tv_title)) && playback.isPlaying());
        first.get().findViewById(R.id.iv_play).performClick();
        assertFalse(playback.isPlaying());

        // left while paused: the player is let go (unbound and stopped, so Android ends the service)
        first.pause().stop().destroy();
        // Leaving while paused stops the service and unbinds one connection; endService then
        // finishes it the way Android would.
        assertEquals(PlaybackService.class.getName(), shadowOf(App.getInstance()).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(App.getInstance()).getUnboundServiceConnections().size());
        endService();

        PlaybackService again = startableService();
        MusicActivity second = openFm().get();
        waitFor(() -> SECOND.equals(text(second, R.id.tv_title)) && again.isPlaying());
        assertEquals(R.mipmap.icon_danqu, icon(second, R.id.iv_mode));
        // The restarted service takes up SECOND and the saved single mode, and the list is loaded
        // a second time.
        assertEquals(2, listLoads());
    }

    @Test
    public void leftWhilePlayingTheMusicGoesOnAndTheScreenComesBackToIt() throws Exception {
        PlaybackService playback = startableService();
        ActivityController<MusicActivity> first = openFm();
        waitFor(() -> FIRST.equals(text(first.get(), R.id.tv_title)) && playback.isPlaying());
        // Leaving while playing neither stops nor unbinds, so the service keeps playing and the
        // next visit shows its song without loading the list again.
        first.pause().stop().destroy();
        assertTrue(playback.isPlaying());
        assertTrue(shadowOf(App.getInstance()).getUnboundServiceConnections().isEmpty());

        MusicActivity second = openFm().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FIRST, text(second, R.id.tv_title));
        assertEquals(R.mipmap.icon_zanting, icon(second, R.id.iv_play));
        assertTrue(playback.isPlaying());
        assertEquals(1, listLoads());
    }

    @Test
    public void aSongThatEndsOrIsSeekedToItsEndGivesWayAsTheModeSays() throws Exception {
        PlaybackService playback = startableService();
        MusicActivity fm = openFm().get();
        waitFor(() -> FIRST.equals(text(fm, R.id.tv_title)) && playback.isPlaying());
        // list loop: the first song ends, the second follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        waitFor(() -> SECOND.equals(text(fm, R.id.tv_title)) && playback.isPlaying());
        assertEquals(SECOND, PreferenceManager.lastPlaySong(fm));

        // single: the song that ends starts again
        fm.findViewById(R.id.iv_mode).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        waitFor(() -> playback.isPlaying());
        assertEquals(SECOND, text(fm, R.id.tv_title));
        // A position under 90000 ms shows the same song started over instead of staying at its
        // end.
        assertTrue(playback.getProgress() < 90000);

        // a seek to the very end skips to the next song
        drag(fm, 100);
        waitFor(() -> FIRST.equals(text(fm, R.id.tv_title)) && playback.isPlaying());
    }
}
