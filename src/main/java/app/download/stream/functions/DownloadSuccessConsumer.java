package app.download.stream.functions;

import com.fenratia.gkid.utils.DownloadManager;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * The URLs of the course are known and its files were handed to FileDownloader, whose callbacks
 * report the progress from here on. false means the course was no longer the current one when its
 * URLs came.
 */
public class DownloadSuccessConsumer implements Consumer<Boolean> {
    private static final String TAG = "DownloadManager";

    private final DownloadManager manager;
    private final DownloadManager.DownloadElement element;

    public DownloadSuccessConsumer(DownloadManager manager, DownloadManager.DownloadElement element) {
        this.manager = manager;
        this.element = element;
    }

    @Override
    public void accept(Boolean started) {
        String scheduleId = DownloadManager.DownloadElement.getScheduleId(element);
        LogUtil.i(TAG, "start() " + scheduleId + " download started: " + started + ", files: " + element.getJobSize()
                + ", queued courses: " + manager.size());
    }
}
