/*
 * Hosts a Unity scene as a home screen that runs outside course mode, filling in the hooks of its
 * Unity base activity. Callers enter through launch, which readies audio first. The Unity-facing
 * callbacks here only log or do nothing. StartCourse passes a course id to the Unity side as a
 * JSON message, and resetCourseState clears the inherited course fields.
 */
package ai.selnetix.gogokidz;

import android.app.Activity;
import android.content.Intent;

import com.fenratia.gkid.App;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

public class GillyHomeActivity extends UnityPlayerBaseActivity {

    private static final String TAG = "UnityPlayerActivity";

    /**
     * Stops FM playback through App and routes audio to the speaker, then starts this activity for
     * a result with request code 0.
     */
    public static void launch(Activity activity) {
        App.getInstance().stopFm();
        HeadsetPlugReceiver.setSpeaker(activity.getApplicationContext());
        Intent intent = new Intent(activity, GillyHomeActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    @UnityCallAndroid
    public void ExitCourse(){

    }

    @Override
    @UnityCallAndroid
    public void CourseEnd(int score) {
        LogUtil.i(TAG, "CourseEnd() called with: code = [" + score + "]");
    }

    @Override
    @UnityCallAndroid
    public void tryStartNextCourse() {

    }

    @Override
    @AndroidCallUnity
    public void StartCourse(String course_id) {
        // For course_id c1, Unity's ApplicationManager.StartCourse receives
        // {"url":"c1","isBoring":false,"haveNext":false}; the id travels in the url field and both
        // flags are always false here.
        JsonObject output = new JsonObject();
        output.addProperty("url", course_id);
        output.addProperty("isBoring", false);
        output.addProperty("haveNext", false);
        String json = output.toString();
        LogUtil.i(TAG, "StartCourse() called with: json = [" + json + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "StartCourse", json);
    }

    @Override
    public void resetCourseState() {
        // Fields are reset to empty values rather than null, and the user JSON becomes an empty
        // JSON object.
        scheduleId = "";
        childId = "";
        currentModule = new LessonModule.Module().setCourse_type("").setUser_course_id("");
        userInfoJson = "{}";
    }

    @Override
    public String getLaunchArgs() {
        return "gilly,5";
    }

    @Override
    public boolean isCourseMode() {
        return false;
    }
}
