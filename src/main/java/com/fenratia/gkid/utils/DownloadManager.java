/*
 * Runs course pre-downloads one schedule at a time. add() queues DownloadElements, and start()
 * pops the head into current, fetches that schedule's lesson modules and then each module's asset
 * URLs. It merges the URLs into one set and, on the main thread, hands them to a FileDownloader
 * queue whose callbacks come back to this same singleton as its listener. Each completed, error or
 * warn callback counts one task off current through removeTask(), which reports percentages
 * through sendEvent(); at 100 it reports the final code, then current is cleared and start() runs
 * the next element. cancel() and pauseAll() dispose the URL fetch and stop FileDownloader before
 * clearing current, and downloaded .unity files get a sibling .md5 file.
 */
package com.fenratia.gkid.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.fenratia.gkid.utils.JsonUtils;
import app.download.stream.functions.DownloadErrorConsumer;
import app.download.stream.functions.DownloadSuccessConsumer;
import app.download.stream.functions.LessonAssetFlattener;
import app.download.stream.functions.LessonAssetMapper;
import app.download.stream.functions.LessonAssetUrlsMapper;
import app.download.stream.functions.LessonModulesFlattener;
import app.download.stream.functions.UnityConfigFlattener;
import app.download.stream.functions.UnityConfigMapper;
import app.download.stream.functions.UnityConfigUrlsMapper;
import app.download.stream.functions.VideoAssetFlattener;
import app.download.stream.functions.VideoAssetMapper;
import app.download.stream.functions.VideoLessonAssetFlattener;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.eventtrack.PreDownloadEvent;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.course.CourseDownloadEvent;
import com.fenratia.gkid.ui.course.PrepareLessonActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager extends FileDownloadSampleListener {
    private static final String KEY_LESSON_CACHE_PATH = "lesson";
    public static final int STATE_IDLE = 0;

    private static final String TAG = "DownloadManager";

    /**
     * Created eagerly; the constructor is private, so getInstance() always returns this one
     * object.
     */
    private static DownloadManager INSTANCE = new DownloadManager();

    /**
     * Last percentage sent for the current element; start() resets it to 0 and removeTask()
     * compares each new value against it to throttle events.
     */
    private int progress = 0;

    /**
     * Pending elements: add() appends, start() pops from the head, and pauseAll() pushes the
     * interrupted schedule back to the head so it runs first on resume.
     */
    private LinkedList<DownloadElement> queue = new LinkedList<>();

    /**
     * Element being fetched or downloaded; null means idle, and every listener callback returns
     * early while it is null.
     */
    private DownloadElement current;

    /**
     * Subscription of the URL-fetching chain for the running element, overwritten by each start();
     * disposing it keeps download() from being reached for that element.
     */
    private Disposable disposable;

    /**
     * Describes one lesson module: courseType picks the loader in start(), and fileUrl is the
     * asset address passed to getLessonAsset().
     */
    public static class DownLoadParams {
        public String userCourseId;
        public String courseType;
        public String fileUrl;

        public DownLoadParams(String userCourseId, String courseType, String fileUrl) {
            this.userCourseId = userCourseId;
            this.courseType = courseType;
            this.fileUrl = fileUrl;
        }

        /**
         * Used for the unity configuration module, which needs no user course id or file URL, so
         * both stay null.
         */
        public static DownLoadParams buildUnityParam() {
            return new DownLoadParams();
        }

        private DownLoadParams() {
            this.courseType = "unity-config";
        }

        public boolean isReadingAlphabetParam() {
            return "reading-alphabet".equals(this.courseType);
        }

        public boolean isReadingVideoParam() {
            return "reading-video".equals(this.courseType) ||
                    "reading-video-v2".equals(this.courseType) ||
                    "reading-song".equals(this.courseType);
        }

        public boolean isUnityParam() {
            return "unity-config".equals(this.courseType);
        }

        /**
         * Covers the three reading-video types plus reading-alphabet; start() tests this before
         * isUnityParam(), so these modules go through loadVideoLesson().
         */
        public boolean isVideoParam() {
            return isReadingVideoParam() || isReadingAlphabetParam();
        }
    }

    /**
     * Bookkeeping for one schedule: init() builds the tasks, then the listener callbacks count
     * remaining down and errorCount up until removeTask() sees completion.
     */
    public static class DownloadElement {
        private String scheduleId;
        private String title;
        private Set<String> urls;
        /**
         * Number of tasks init() created; removeTask() divides by it to get the percentage.
         */
        private int jobSize = 0;
        /**
         * The creation time in milliseconds cast to int, used both as the notification id and as
         * the PendingIntent request code so each element's notification stays separate.
         */
        private int noticeId;
        private int remaining = 0;
        private int errorCount = 0;

        public DownloadElement(String scheduleId, String title) {
            this.scheduleId = scheduleId;
            this.title = title;
            this.noticeId = (int) System.currentTimeMillis();
            this.urls = new HashSet<>();
        }

        public static String getScheduleId(DownloadElement e) {
            return e.scheduleId;
        }

        public static String getTitle(DownloadElement e) {
            return e.title;
        }

        public static int getRemaining(DownloadElement e) {
            return e.remaining;
        }

        public static void removeJob(DownloadElement e) {
            e.removeJob();
        }

        public static int getErrorCount(DownloadElement e) {
            return e.errorCount;
        }

        /**
         * Decides the width requested for images in init(): 1024 when more than 1024 MB of cache
         * space is free, otherwise 512.
         */
        private boolean isEnough() {
            // 低于1GB的机器
            long availableBytes = FileUtils.getAvailableSize(FileUtils.getCachePath(App.getInstance(), ""));
            // Shifting by 20 turns bytes into MB; for example 2,147,483,648 bytes gives 2048 MB,
            // so isEnough() returns true.
            long capacity = availableBytes >> 20;
            LogUtil.i(TAG, "isEnough() AvailableSize: " + availableBytes + "(byte), " + capacity +
                    "(mb)");
            return capacity > 1024;
        }

        /**
         * Clamped so a callback arriving after the count reached zero leaves remaining at 0
         * instead of going negative.
         */
        private void removeJob() {
            if (this.remaining > 0) {
                this.remaining -= 1;
            } else {
                this.remaining = 0;
            }
        }

        public void addErrorCount() {
            this.errorCount += 1;
        }

        public int getJobSize() {
            return jobSize;
        }

        public List<BaseDownloadTask> init(Set<String> urls) {
            List<BaseDownloadTask> tasks = new ArrayList<>();
            String downloadDir = FileUtils.getCacheDir(App.getInstance()).getAbsolutePath();
            boolean isEnough = this.isEnough();
            for (String url : urls) {
                String[] elements = url.split("/");
                // A URL needs at least three slash-separated parts to have a segment before the
                // file name; shorter ones get no task and are not counted in jobSize.
                if (elements.length <= 2) {
                    LogUtil.i(TAG, "init() not uuid file");
                    continue;
                }
                String uuid = elements[elements.length - 2];
                String[] fNames = elements[elements.length - 1].split("\\?");
                String fName = fNames[0];
                // Only .unity files whose query starts with md5= get their name passed through
                // JsonUtils.addPrefix with ab_; the query never becomes part of the local name.
                if (fName.endsWith(".unity") && fNames.length > 1 && fNames[1].startsWith("md5=")) {
                    fName = JsonUtils.addPrefix("ab_", fName);
                }

                String newUrl = url;
                // The test uses the name without its query, and only these four extension
                // spellings match. The resize parameter is joined with & when the URL already has
                // a query and with ? otherwise.
                if (fNames[0].endsWith(".jpg") || fNames[0].endsWith(".png") ||
                fNames[0].endsWith(".JPG") || fNames[0].endsWith(".PNG")) {
                    newUrl = JsonUtils.newBuilderWith(url, fNames.length > 1 ? "&" : "?").append("x-oss-process=image/resize,w_")
                            .append(isEnough ? "1024" : "512").toString();
                }

                // Non-image URLs, .unity ones included, are downloaded unchanged, so completed()
                // can still read the md5 query from task.getUrl().
                tasks.add(FileDownloader.getImpl().create(newUrl)
                        .setPath(downloadDir + "/" + uuid + "___" + fName));
            }
            this.urls = urls;
            // jobSize and remaining count only the tasks actually created; duplicate URLs were
            // already merged by the set built in start().
            this.jobSize = tasks.size();
            this.remaining = tasks.size();
            this.errorCount = 0;
            return tasks;
        }
    }

    private DownloadManager() {
        super();
    }

    private boolean download(HashSet<String> urls) {
        LogUtil.i(TAG, "download()");
        // Returns false when current was cleared while the URLs were being fetched (cancel() and
        // pauseAll() dispose this chain before they clear it).
        if (!isRunning()) {
            LogUtil.i(TAG, "download() error The Element is empty");
            return false;
        }
        // Passing this as the listener routes every task's result to completed(), error() or
        // warn() of this manager.
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(this);
        List<BaseDownloadTask> tasks = current.init(urls);
        // downloadTogether runs the tasks in parallel, not one after another.
        queueSet.downloadTogether(tasks);
        queueSet.setAutoRetryTimes(3);
        queueSet.start();

        return true;
    }

    /**
     * Streams the file in 1024-byte blocks through MD5 and returns the lowercase hex digest, or
     * null when the file is missing or reading fails.
     */
    private String genMD5(String fullName) {
        String val = null;
        FileInputStream in = null;
        try {
            File file = new File(fullName);
            if (!file.exists()) {
                LogUtil.i(TAG, "genMD5() the file not found " + fullName);
                return val;
            }
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();

            byte[] md5 = digest.digest();
            if (md5 != null && md5.length > 0) {
                StringBuilder md5Builder = new StringBuilder();
                for (byte b : md5) {
                    String hex = Integer.toHexString(b & 0xFF);
                    // toHexString drops leading zeros, so a byte such as 0x0A gives a and is
                    // padded to 0a, keeping the digest at 32 characters.
                    if (hex.length() < 2) {
                        md5Builder.append(0);
                    }
                    md5Builder.append(hex);
                }
                val = md5Builder.toString();
            }
        } catch (NoSuchAlgorithmException | IOException ignored) {
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
        return val;
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each loader emits lists of URLs, and start() merges every list emitted for a schedule into
     * one set.
     */
    private Observable<ArrayList<String>> loadLesson(DownLoadParams params) {
        LogUtil.i(TAG, "loadLesson()");

        return NetworkApi.getInstance().getLessonAsset(params.fileUrl)
                .flatMap(LessonAssetFlattener.INSTANCE)
                .map(new LessonAssetMapper(params))
                .map(LessonAssetUrlsMapper.INSTANCE);
    }

    /**
     * Ignores the module's params: the request depends only on the app version name, so every
     * unity-config module yields the same request.
     */
    private Observable<ArrayList<String>> loadUnityConfig() {
        LogUtil.i(TAG, "loadUnityConfig()");
        return NetworkApi.getInstance()
                .get(JsonUtils.newBuilder("unity/res_mapping?app_version=")
                        .append(BuildConfigHelper.VERSION_NAME).toString())
                .map(UnityConfigMapper.INSTANCE)
                .flatMap(UnityConfigFlattener.INSTANCE)
                .map(UnityConfigUrlsMapper.INSTANCE);
    }

    private Observable<ArrayList<String>> loadVideoLesson(DownLoadParams params) {
        LogUtil.i(TAG, "loadVideoLesson()");
        return NetworkApi.getInstance().getLessonAsset(params.fileUrl)
                .flatMap(VideoLessonAssetFlattener.INSTANCE)
                .map(new VideoAssetMapper(params))
                .flatMap(new VideoAssetFlattener(params));
    }

    /**
     * Tells the user a schedule finished. It shows a toast when the preparation screen for that
     * schedule is on top and does nothing when no activity is on top. Otherwise it posts a
     * notification that opens that screen.
     */
    private void notice(String scheduleId, String title, int noticeId) {
        LogUtil.i(TAG, "notice()");
        Activity activity = App.getInstance().topActivity;
        if (activity == null) {
            LogUtil.i(TAG, "Skip notice()");
            return;
        }
        if (activity instanceof PrepareLessonActivity) {
            String id = ((PrepareLessonActivity) activity).scheduleId;
            if (id.equals(scheduleId)) {
                LogUtil.i(TAG, "Skip notice() " + scheduleId);
                Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            LogUtil.i(TAG, "Skip notice()");
            return;
        }
        String channelId = "Gkid";
        Intent intent = new Intent(activity, PrepareLessonActivity.class);
        intent.putExtra("schedule_id", scheduleId);
        // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same request code; from
        // Android 12 a mutability flag is required, so FLAG_IMMUTABLE is added there.
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, noticeId, intent, flag);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel; creating a channel whose id already
            // exists does not add a second one.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);

            notification = new Notification.Builder(activity)
                    .setChannelId(channelId)
                    .setContentTitle(title + " 课程下载完成")
                    .setContentText("点击查看")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(activity)
                    .setContentTitle(title + " 课程下载完成")
                    .setContentText("点击查看")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .build();
        }
        manager.notify(noticeId, notification);
    }

    /**
     * Counts one finished task off the current element. It returns true only once the final
     * percentage reaches 100, telling the caller to clear current and start the next element.
     */
    private boolean removeTask(int taskId) {
        boolean isRelease = true;
        // 计算进度
        DownloadElement.removeJob(current);
        int total = current.getJobSize();
        if (total == 0) return true;

        int remaining = DownloadElement.getRemaining(current);
        // Integer percentage: with 50 tasks and 49 remaining, (1*100)/50 gives 2; with 200 tasks
        // the first result is 0.
        int value = ((total - remaining) * 100) / total;
        // Values other than 0 and 100 are sent only when at least 2 points above the last one
        // sent. With 400 tasks, values of 1 are skipped and the next event comes after the eighth
        // task.
        if (value != 0 && value != 100) {
            int offset = value - progress;
            if (offset < 2) {
                return false;
            }
        }
        Log.i(TAG, "removeTask() current progress " + value);
        progress = value;
        // release
        if (progress != 100) {
            sendEvent(DownloadElement.getScheduleId(current), value);
            return false;
        }
        LogUtil.i(TAG, "removeTask() Download Finish");
        // 结束
        int code;
        // Any failed task makes the schedule report NOT_DOWNLOAD with a toast instead of the
        // completion notice; warn() callbacks do not add to the error count.
        if (DownloadElement.getErrorCount(current) == 0) {
            LogUtil.i(TAG, "Download Complete");
            code = 100;
            EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.PreDownload.name(),
                    new PreDownloadEvent(DownloadElement.getScheduleId(current), "complete"));
            notice(DownloadElement.getScheduleId(current), DownloadElement.getTitle(current), current.noticeId);
        } else {
            LogUtil.i(TAG, "Download Error");
            code = CourseDownloadHelper.NOT_DOWNLOAD;
            Toast.makeText(App.getInstance(), "课程文件未完全下载，请稍后重试", Toast.LENGTH_SHORT).show();
            EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.PreDownload.name(),
                    new PreDownloadEvent(DownloadElement.getScheduleId(current), "error"));
        }
        sendEvent(DownloadElement.getScheduleId(current), code);
        return isRelease;
    }

    /**
     * Writes the digest beside the file as path.md5; nothing is written when the file is absent,
     * and exceptions are only logged.
     */
    private void saveMD5(String fullName, String md5) {
        try {
            File file = new File(fullName);
            if (!file.exists()) {
                LogUtil.i(TAG, "saveMD5() the unity file not found " + fullName);
                return;
            }
            FileUtils.writeFile(fullName + ".md5", md5.getBytes(), false);
        } catch (Exception e) {
            LogUtil.e(TAG, "saveMD5() error " + fullName);
        }
    }

    /**
     * Only queues; start() or resumeAll() must be called to begin. The schedule is marked
     * STATE_IDLE at once, and the same id can be queued more than once.
     */
    public void add(String scheduleId, String title) {
        queue.add(new DownloadElement(scheduleId, title));
        LogUtil.i(TAG, "add() Task " + scheduleId);

        sendEvent(scheduleId, STATE_IDLE);
    }

    @Override
    public void completed(BaseDownloadTask task) {
        if (!isRunning()) {
            LogUtil.i(TAG, "completed() current is empty");
            return;
        }
        String url = task.getUrl();
        String path = task.getPath();
        String[] items = url.split("\\?");
        // The digest comes from an md5= query when the URL has one, otherwise it is computed from
        // the downloaded file.
        if (items[0].endsWith(".unity")) {
            if (items.length == 2 && items[1].startsWith("md5=")) {
                saveMD5(path, items[1].substring("md5=".length()));
            } else {
                String md5 = genMD5(path);
                saveMD5(path, md5);
            }
        }
        // current is cleared before start() because start() returns without popping while an
        // element is running.
        boolean isRelease = removeTask(task.getId());
        if (isRelease) {
            current = null;
            start();
        }
    }

    public void cancel(String scheduleId) {
        DownloadElement element = null;
        // Cancelling the running element pauses its tasks and clears all FileDownloader task data,
        // then starts the next queued element before reporting NOT_DOWNLOAD.
        if (isRunning() && DownloadElement.getScheduleId(current).equals(scheduleId)) {
            if (disposable != null) disposable.dispose();
            FileDownloader.getImpl().pause(this);
            FileDownloader.getImpl().clearAllTaskData();
            current = null;
            start();
            sendEvent(scheduleId, CourseDownloadHelper.NOT_DOWNLOAD);
            return;
        }
        // Otherwise only the first queued element with this id is removed; an id that is neither
        // running nor queued sends no event.
        for (DownloadElement e : queue) {
            if (DownloadElement.getScheduleId(e).equals(scheduleId)) {
                element = e;
                break;
            }
        }
        if (element != null) {
            queue.remove(element);
            sendEvent(scheduleId, CourseDownloadHelper.NOT_DOWNLOAD);
        }
    }

    @Override
    public void error(BaseDownloadTask task, Throwable throwable) {
        if (!isRunning()) {
            LogUtil.i(TAG, "error() current is empty");
            return;
        }
        String error = "Download(" + DownloadElement.getScheduleId(current) +
                ") index(" + DownloadElement.getRemaining(current) +
                ") error url: " + task.getUrl();
        LogUtil.e(TAG, error);
        error = "Download error message: " + throwable.getMessage();
        LogUtil.e(TAG, error);

        // Counted before removeTask() so its final error check already includes this failure.
        current.addErrorCount();

        boolean isRelease = removeTask(task.getId());
        if (isRelease) {
            current = null;
            start();
        }
    }

    public boolean isRunning() {
        return current != null;
    }

    @Override
    public void warn(BaseDownloadTask task) {
        if (!isRunning()) {
            LogUtil.i(TAG, "warn() current is empty");
            return;
        }
        boolean isRelease = removeTask(task.getId());
        if (isRelease) {
            current = null;
            start();
        }
    }

    /**
     * Pauses every FileDownloader task and puts a new element with the running schedule's id and
     * title at the head of the queue. Its counters and notification id are fresh, so a resumed run
     * refetches the URLs and restarts the count from zero.
     */
    public void pauseAll() {
        LogUtil.i(TAG, "pauseAll()");
        FileDownloader.getImpl().pauseAll();
        if (disposable != null) disposable.dispose();
        // 回收任务
        if (isRunning()) {
            queue.addFirst(new DownloadElement(DownloadElement.getScheduleId(current),
                    DownloadElement.getTitle(current)));
            current = null;
            LogUtil.i(TAG, "pauseAll() Recycle a Element");
        }
    }

    /**
     * Starts the queue head only when idle, and returns true even when the queue is empty.
     */
    public boolean resumeAll() {
        if (isRunning()) {
            LogUtil.i(TAG, "resumeAll() Have a Element is running");
        } else {
            LogUtil.i(TAG, "resumeAll()");
            start();
        }
        return true;
    }

    /**
     * Codes sent: STATE_IDLE on queueing, percentages while running, 100 on success, NOT_DOWNLOAD
     * on error or cancel. Each is saved through CourseDownloadHelper before the EventBus post.
     */
    public void sendEvent(String scheduleId, int code) {
        Log.i(TAG, "sendEvent()" + code);
        // 本地存储
        CourseDownloadHelper.save(scheduleId, code);
        EventBus.getDefault().post(new CourseDownloadEvent(scheduleId, code));
    }

    public int size() {
        return queue.size();
    }

    /**
     * Returns false only when the queue is empty; while an element is running it returns true
     * without popping another.
     */
    public boolean start() {
        if (queue.size() == 0) {
            LogUtil.i(TAG, "start() No any Element");
            return false;
        }
        if (isRunning()) {
            LogUtil.i(TAG, "start() Have a Element is running");
            return true;
        }
        progress = 0;
        DownloadElement record = queue.pop();
        current = record;

        LogUtil.i(TAG, JsonUtils.newBuilder("start() Downloading ").append(DownloadElement.getScheduleId(current)).toString());
        // The record local, not current, is handed to the consumers, so they refer to the element
        // this call started even after current changes.
        disposable = NetworkApi.getInstance().getLessonModules(DownloadElement.getScheduleId(record),
                        "4.0.2")
                .flatMap(LessonModulesFlattener.INSTANCE)
                .flatMap(params -> {
                    if (params.isVideoParam())
                        return loadVideoLesson(params);
                    if (params.isUnityParam()) {
                        return loadUnityConfig();
                    }
                    return loadLesson(params);
                })
                .collect((Callable<HashSet<String>>) HashSet::new, AbstractCollection::addAll)
                .observeOn(AndroidSchedulers.mainThread())
                .map(strings -> {
                    LogUtil.i(TAG, JsonUtils.newBuilder("start() all size = ").append(strings.size()).toString());
                    return download(strings);
                })
                .subscribe(new DownloadSuccessConsumer(this, record), new DownloadErrorConsumer(this, record));
        return true;
    }
}
