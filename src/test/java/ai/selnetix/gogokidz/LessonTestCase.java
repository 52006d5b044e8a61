package ai.selnetix.gogokidz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.GkidEval;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.audio.VadRecordHelper;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.ui.course.PrepareLessonActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.selnetix.vadlib.VadJni;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A lesson as a child takes it: signed in, the course tab, the first course card, its lesson page,
 * a lesson row tapped; the Unity screen it starts is then driven the way the engine drives it, by
 * calling UnityPlayerActivity's @UnityCallAndroid methods and reading what is sent back.
 */
public abstract class LessonTestCase extends AppTestCase {

    /** Row of the lesson page's reading-picture lesson (user course uc101-2 of schedule s101). */
    protected static final int PICTURE_ROW = 1;
    protected static final String PICTURE_COURSE = "uc101-2";

    protected MainActivity main;
    protected PrepareLessonActivity page;
    /** The Unity screen last started, for its lifecycle. */
    protected ActivityController<UnityPlayerActivity> lessonController;
    private Intent lessonRequest;

    /** Signs in, opens the course tab and taps the first (open) course card: its lesson page. */
    protected PrepareLessonActivity openLessonPage() throws Exception {
        signIn("13800000001");
        main = startMain();
        main.findViewById(R.id.navigation_lesson).performClick();
        RecyclerView cards = main.findViewById(R.id.xrv_card);
        // the list's refresh header and loading footer are there before the cards
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 2);
        itemAt(cards, 1).performClick();
        page = next(main, PrepareLessonActivity.class);
        return page;
    }

    /** Taps the lesson row (microphone, camera and storage allowed) and creates the Unity screen it starts. */
    protected UnityPlayerActivity startLesson(int row) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        RecyclerView rows = page.findViewById(R.id.rv_lesson);
        ShadowActivity shadowPage = shadowOf(page);
        while (shadowPage.getNextStartedActivityForResult() != null) {
            // the record of starts is the app's, not the page's: skip what was started before
        }
        // a tap while the page is still reloading its rows may be swallowed: tap again, as a child would
        for (int i = 0; i < 10 && shadowPage.peekNextStartedActivityForResult() == null; i++) {
            itemAt(rows, row).findViewById(R.id.cl_content).performClick();
            for (int j = 0; j < 20 && shadowPage.peekNextStartedActivityForResult() == null; j++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        lessonRequest = shadowPage.getNextStartedActivityForResult().intent;
        assertEquals(UnityPlayerActivity.class.getName(), lessonRequest.getComponent().getClassName());
        UnityPlayer.clearSentMessages();
        lessonController = Robolectric.buildActivity(UnityPlayerActivity.class, lessonRequest).setup();
        return lessonController.get();
    }

    /** Waits for the Unity screen to close and hands its result to the lesson page, as the system does. */
    protected int leave(UnityPlayerActivity lesson) throws Exception {
        waitFor(lesson::isFinishing);
        int code = shadowOf(lesson).getResultCode();
        shadowOf(page).receiveResult(lessonRequest, code, shadowOf(lesson).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return code;
    }

    /** The view of an adapter position, scrolled to as a user would, once the list has laid it out. */
    protected View itemAt(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The arguments sent to the engine's ApplicationManager under method, oldest first. */
    protected static List<String> sentAll(String method) {
        List<String> args = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.getSentMessages()) {
            if (message.gameObject.equals("ApplicationManager") && message.method.equals(method)) {
                args.add(message.arg);
            }
        }
        return args;
    }

    /** The last argument sent under method, or null. */
    protected static String sent(String method) {
        List<String> args = sentAll(method);
        return args.isEmpty() ? null : args.get(args.size() - 1);
    }

    /** The record kept for a user course in store (course_record: resume, course_network: upload). */
    protected static JSONObject stored(String store, String userCourseId) throws Exception {
        String json = App.getInstance().getSharedPreferences(store, Context.MODE_PRIVATE).getString(userCourseId, null);
        return json == null ? null : new JSONObject(json);
    }

    /** The last lesson record the server took. */
    protected JSONObject lastRecord() throws Exception {
        List<backend.BackendServer.Call> records = server.records();
        return new JSONObject(records.get(records.size() - 1).body);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The microphone: each read gets the next frame of the WAV's samples (after its 44-byte header),
     * in real time (32 bytes a millisecond), then silence.
     */
    protected static void speak(String wav) throws Exception {
        byte[] file = Files.readAllBytes(new File("src/test/resources/audio/" + wav).toPath());
        byte[] pcm = Arrays.copyOfRange(file, 44, file.length);
        AtomicInteger position = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                int from = position.getAndAdd(sizeInBytes);
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
                if (from < pcm.length) {
                    System.arraycopy(pcm, from, audioData, offsetInBytes, Math.min(sizeInBytes, pcm.length - from));
                }
                return sizeInBytes;
            }
        });
    }

    /** A microphone that hears nothing, in real time. */
    protected static void silence() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
                return sizeInBytes;
            }
        });
    }
}
