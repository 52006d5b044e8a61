package app.gkid.ui.course.handlers;

import com.fenratia.gkid.ui.course.QuizActivity;
import com.fenratia.gkid.utils.CacheUtils;

/**
 * Clears the course cache (the cache directory and the stored course download states) after a
 * lesson came back with a resource error, so the next start fetches everything again.
 */
public class ClearCacheRunnable implements Runnable {
    private final QuizActivity activity;

    public ClearCacheRunnable(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CacheUtils.clearCourse(activity.getApplicationContext());
    }
}
