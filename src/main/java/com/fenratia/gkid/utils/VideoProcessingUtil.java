/*
 * Builds an MP4 from a directory of numbered JPEG frames and a WAV track with the bundled FFmpeg
 * binary. initFFMpeg must have loaded that binary first. processWithRX scans the directory into
 * the imagePaths and audioPath fields, takes an image-sequence pattern and start number from the
 * lowest-numbered frame, and starts FFmpeg, which emits the output path or an empty string. The
 * scan adds to imagePaths without clearing it, so each instance serves one directory.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.fenratia.gkid.App;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoProcessingUtil {

    private static final String LOGTAG = "VideoProcessingUtil";
    /**
     * Filled by findImagesAndAudio and sorted by frame number.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * When the directory holds several .wav files, the last one in the listing is kept.
     */
    String audioPath = null;
    private Context ctx;

    public VideoProcessingUtil(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * Copies the FFmpeg binary for this CPU into app storage; success or failure is only logged,
     * and nothing is returned.
     */
    public static void initFFMpeg() {
        // the library's debug check clears every flag of the app's ApplicationInfo but DEBUGGABLE
        // (FLAG_INSTALLED too, so the package reads as not installed): they are put back
        int flags = App.getInstance().getApplicationInfo().flags;
        FFmpeg ffmpeg = FFmpeg.getInstance(App.getInstance());
        App.getInstance().getApplicationInfo().flags = flags;
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                    Log.d(LOGTAG, "ffmpeg copy fail");
                }

                @Override
                public void onSuccess() {
                    Log.d(LOGTAG, "ffmpeg copy success");
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Ignored: FFmpeg is not supported on this device
        } catch (LinkageError e) {
            // its CPU check's native library did not load: the binary can't be loaded either
            Log.d(LOGTAG, "ffmpeg copy fail");
        }
    }


    /**
     * Every failure path, including a missing frame or wav, emits an empty path and completes
     * instead of calling onError (RxJava 2 refuses a null item). Callers must check for it.
     */
    public Observable processWithRX(String dir) {
        // Nothing runs until the Observable is subscribed. subscribeOn(Schedulers.newThread())
        // puts the scan and the FFmpeg start on a fresh thread, and that thread is the one lowered
        // to background priority.
        return Observable.create(emitter -> {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                findImagesAndAudio(dir);
                Log.d(LOGTAG, dir);
                if (imagePaths.size() == 0 || audioPath == null) {
                    Log.d(LOGTAG, "image or audio file not exists");
                    emitter.onNext("");
                    emitter.onComplete();
                } else {
                    String imageFormat = imagePaths.get(0);
                    // Example: a first frame /d/img_3.jpg gives the pattern /d/img_%d.jpg and the
                    // start number 3, so FFmpeg reads img_3.jpg, img_4.jpg and so on until a
                    // number is missing.
                    imageFormat = imageFormat.substring(0, imageFormat.lastIndexOf("_")) + "_%d.jpg";
                    String name = imagePaths.get(0);
                    name = name.substring(name.lastIndexOf("_") + 1).split("\\.")[0];
                    // Input and output run at 15 frames per second, encoded as H.264 at 200
                    // kbit/s, and -y overwrites any earlier test3.mp4. dir is joined without a
                    // separator, so it must end with one, and no path may contain a space, because
                    // the command is split on spaces into arguments.
                    String command = "-y -framerate 15 -start_number "
                            + name + " -i " + imageFormat + " -i " + audioPath + " -vcodec libx264 -r 15 -b 200k " + dir+"test3.mp4";
                    Log.d(LOGTAG, "ffmpeg: " + command);
                    // execute returns at once; only onFailure and onSuccess below emit and
                    // complete.
                    FFmpeg.getInstance(ctx).execute(command.split(" "), new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(String message) {

                        }

                        @Override
                        public void onFailure(String message) {
                            Log.d(LOGTAG, "ffmpeg fail: " + message);
                            emitter.onNext("");
                            emitter.onComplete();
                        }

                        @Override
                        public void onSuccess(String message) {
                            Log.d(LOGTAG, "ffmpeg: success, " + dir + "test3.mp4");
                            emitter.onNext(dir+"test3.mp4");
                            emitter.onComplete();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            } catch (Exception e) {
                Log.d(LOGTAG, "ffmpeg fail: " + e.toString());
                emitter.onNext("");
                emitter.onComplete();
            } finally {
                Log.d(LOGTAG, "ffmpeg complete");
            }

        }).subscribeOn(Schedulers.newThread());
    }

    private void findImagesAndAudio(String dir) {
        try {
            // listFiles returns null for a missing or unreadable directory; the
            // NullPointerException that follows is swallowed by the catch, which leaves imagePaths
            // empty and makes processWithRX emit an empty path.
            File[] files = new File(dir).listFiles();
            for (File f : files) {
                String path = f.getAbsolutePath();
                // The suffix is matched without a dot, so a name such as "xjpg" also counts.
                if (path.endsWith("jpg")) imagePaths.add(path);
                if (path.endsWith("wav")) audioPath = path;
            }
            // Orders images by the number after the last '_' in the file name
            Comparator vidQualityComparator = new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    String imageNo1 = (String) o1;
                    String imageNo2 = (String) o2;
                    String[] split1 = imageNo1.split("_");
                    String[] split2 = imageNo2.split("_");
                    // Each name must end in _<number>.<extension>; a non-numeric suffix throws
                    // NumberFormatException, which is swallowed below, leaving the list in no
                    // guaranteed order.
                    Integer no1 = Integer.parseInt(split1[split1.length - 1].split("\\.")[0]);
                    Integer no2 = Integer.parseInt(split2[split2.length - 1].split("\\.")[0]);
                    // The comparison is numeric, so img_2 sorts before img_10, whereas a string
                    // sort would put img_10 first.
                    if (no1 < no2) return -1;
                    else return 1;
                }
            };
            Collections.sort(imagePaths, vidQualityComparator);
        } catch (Exception e) {

        }
    }


}
