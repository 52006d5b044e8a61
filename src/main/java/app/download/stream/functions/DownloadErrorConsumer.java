package app.download.stream.functions;

import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.utils.DownloadManager;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * The course's modules or URLs could not be fetched: the course is dropped as not downloaded
 * (cancel() reports NOT_DOWNLOAD) and the next queued course starts.
 */
public class DownloadErrorConsumer implements Consumer<Throwable> {
    private static final String TAG = "DownloadManager";

    private final DownloadManager manager;
    private final DownloadManager.DownloadElement element;

    public DownloadErrorConsumer(DownloadManager manager, DownloadManager.DownloadElement element) {
        this.manager = manager;
        this.element = element;
    }

    @Override
    public void accept(Throwable throwable) {
        String scheduleId = DownloadManager.DownloadElement.getScheduleId(element);
        LogUtil.e(TAG, "start() " + scheduleId + " error " + throwable);
        // With no current course there is nothing to cancel.
        if (manager.isRunning()) {
            Toast.makeText(App.getInstance(), "课程文件未完全下载，请稍后重试", Toast.LENGTH_SHORT).show();
            manager.cancel(scheduleId);
        }
    }
}
