/*
 * Plays audio from a URL through the shared MediaPlayerHelper player, caching each URL's file on
 * disk so later plays skip the download. playOnline either plays the cached file directly, or
 * downloads it under a temporary name, moves it into place and then plays it. stop cancels any
 * download and stops the player. A local isPlaying flag covers the download stretch, when the
 * player itself is not yet busy; the completion, error, failure and stop paths clear it.
 */
package com.fenratia.gkid.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.fenratia.gkid.utils.DownloadUtil;
import com.fenratia.gkid.utils.EncriptUtils;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.LogUtil;

import java.io.File;

public class MediaPlayerOnlineHelper {

    private static final String TAG = "MediaPlayerOnlineHelper";
    private boolean isPlaying = false;
    private static volatile MediaPlayerOnlineHelper instance = null;
    /**
     * One downloader shared by all calls, which stop uses to cancel an active download.
     */
    private DownloadUtil downloadUtil = new DownloadUtil();

    public static MediaPlayerOnlineHelper getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerOnlineHelper.class) {
                if (instance == null) {
                    instance = new MediaPlayerOnlineHelper();
                }
            }
        }
        return instance;
    }

    private MediaPlayer getMediaPlayer() {
        return MediaPlayerHelper.getInstance().getMediaPlayer();
    }

    /**
     * Wraps the caller's listeners so the flag is cleared before they run; with no error listener,
     * returning false reports the error to the player as unhandled.
     */
    private void playFile(Context context, String filePath, final MediaPlayer.OnCompletionListener completionListener, final MediaPlayer.OnErrorListener errorListener) {
        MediaPlayerHelper.getInstance().playFile(context, filePath, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        }, new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isPlaying = false;
                if (errorListener != null) {
                    return errorListener.onError(mp,what,extra);
                }
                return false;
            }
        });
    }

    public boolean isPlaying() {
        // True during a download as well as while the shared player is playing.
        return isPlaying || MediaPlayerHelper.getInstance().isPlaying();
    }

    public synchronized void playOnline(final Context context, String url, final MediaPlayer.OnCompletionListener completionListener, final MediaPlayer.OnErrorListener errorListener) {
        // Set before any work so isPlaying reports true while the file is still downloading.
        isPlaying = true;
        try {
            // The first listed suffix found anywhere in the URL wins, and anything else is treated
            // as mp3; a URL ending in clip.wav has no .mp3, then matches .wav, giving wav.
            String extension = "mp3";
            if (url.contains(".mp3")) {
                extension = "mp3";
            } else if (url.contains(".wav")) {
                extension = "wav";
            } else if (url.contains(".aac")) {
                extension = "aac";
            } else if (url.contains(".m4a")) {
                extension = "m4a";
            } else if (url.contains(".3gp")) {
                extension = "3gp";
            } else if (url.contains(".amr")) {
                extension = "amr";
            } else if (url.contains(".mp4")) {
                extension = "mp4";
            }
            // Naming the file by the MD5 of the whole URL gives each distinct URL, query included,
            // its own cache entry.
            final String fileName = EncriptUtils.md5Encode(url) + "." + extension;
            String rootPath = FileUtils.createCachePath(context, "audioCache");
            final String cachePath = FileUtils.getCachePath(context, "audioCache", fileName);
            if (FileUtils.fileIsExist(cachePath)) {
                playFile(context, cachePath, completionListener, errorListener);
            } else {
                String path = rootPath;
                // Downloading under a .temp name keeps a partial file from passing the existence
                // check above and being played as a complete cache entry.
                String fileDesName = fileName + ".temp";
                downloadUtil.download(url, path, fileDesName, new DownloadUtil.DownloadListener() {
                    @Override
                    public void onDownloading(String url, int progress) {
                    }

                    @Override
                    public void onDownloadSuccess(String url, final File file) {
                        LogUtil.d(TAG, "onDownloadSuccess() called with: url = [" + url + "], filePath = [" + cachePath + "], size = [" + FileUtils.getFileSize(cachePath) + "]");
                        String tempPath = cachePath + ".temp";
                        FileUtils.moveFile(tempPath, cachePath);
                        playFile(context, cachePath, completionListener, errorListener);
                    }

                    @Override
                    public void onDownloadFailed(String url, Exception e) {
                        LogUtil.e(TAG, "onDownloadFailed() called with: url = [" + url + "], e = [" + e + "]");
                        isPlaying = false;
                        if (errorListener != null) {
                            // Failures are reported as error 10001, with extra 1 for a failed
                            // download and 2 for an exception during setup, passing the shared
                            // player as the MediaPlayer argument.
                            errorListener.onError(getMediaPlayer(), 10001, 1);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            isPlaying = false;
            if (errorListener != null) {
                errorListener.onError(getMediaPlayer(), 10001, 2);
            }
        }
    }

    public synchronized void stop() {
        if (downloadUtil.isDownloading()) {
            downloadUtil.cancel();
        }
        isPlaying = false;
        MediaPlayerHelper.getInstance().stop();
    }


}
