package app.unity.callbacks;

import android.content.Intent;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;

/**
 * Closes the Unity screen with the given result code: the result carries the current course's
 * user_course_id and course type. The screen then ends its process through exit().
 */
public class FinishUnityActivityRunnable implements Runnable {
    private final UnityPlayerBaseActivity activity;
    private final int code;

    public FinishUnityActivityRunnable(UnityPlayerBaseActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        Intent intent = activity.getIntent();
        if (activity.currentModule != null) {
            intent.putExtra(UnityPlayerBaseActivity.RESULT_USER_COURSE_ID, activity.currentModule.getUser_course_id());
            intent.putExtra(UnityPlayerBaseActivity.RESULT_USER_COURSE_TYPE, activity.currentModule.getCourse_type());
        }
        activity.setResult(code, intent);
        activity.finish();
        activity.exit();
    }
}
