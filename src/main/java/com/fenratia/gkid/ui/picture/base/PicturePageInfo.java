/*
 * Holds one page of a picture book: where its image and audio come from, where they are stored,
 * and its evaluation result. Both downloads share one target directory, and the recording file
 * name is derived from the audio file name.
 */
package com.fenratia.gkid.ui.picture.base;

import android.text.TextUtils;

import com.fenratia.gkid.audio.EvalResult;
import com.fenratia.gkid.network.clazz.PictureBook;
import com.fenratia.gkid.utils.DownloadUtil;
import com.fenratia.gkid.utils.FileUtils;

public class PicturePageInfo {
    public PictureBook.PagesBean pagesBean;
    public DownloadInfo imageInfo;
    public DownloadInfo audioInfo;
    public EvalResult result;

    public PicturePageInfo(PictureBook.PagesBean pagesBean, String dstPath) {
        this.pagesBean = pagesBean;
        this.imageInfo = new DownloadInfo(pagesBean.getImage_url(), dstPath);
        this.audioInfo = new DownloadInfo(pagesBean.getAudio_url(), dstPath);
    }

    public String getRecordName() {
        if (audioInfo == null || TextUtils.isEmpty(audioInfo.fileName))
            return null;

        // With fileName "/p1.mp3", pos is 3 and the result is "/p1_record"; a name with no dot
        // gets the suffix appended to the whole name.
        int pos = audioInfo.fileName.lastIndexOf(".");
        if (pos < 0)
            return audioInfo.fileName + "_record";

        return audioInfo.fileName.substring(0, pos) + "_record";
    }

    public String getRecordFile() {
        if (audioInfo == null || TextUtils.isEmpty(audioInfo.dstDir))
            return null;

        return audioInfo.dstDir + "/" + getRecordName() + ".wav";
    }

    public static class DownloadInfo {
        public String url;
        public String dstDir;
        public String fileName;

        public int progress = 0;
        public boolean downloaded = false;
        // The running download's tool: not page data, so it stays out of the JSON the pages travel as.
        public transient DownloadUtil downloadUtil;

        public DownloadInfo(String url, String dstDir) {
            this.url = url;
            this.dstDir = dstDir;

            // fileName keeps the leading slash, so a url ending in "/p1.mp3" gives "/p1.mp3". A
            // url with no slash makes lastIndexOf return -1, and substring then throws.
            fileName = url.substring(url.lastIndexOf("/"));
        }

        public DownloadInfo loadStatus() {
            // Both flags are reset from disk on each call, so a file removed since the last check
            // is reported as not downloaded again.
            if (FileUtils.fileIsExist(getDstFile())) {
                downloaded = true;
                progress = 100;
            } else {
                downloaded = false;
                progress = 0;
            }

            return this;
        }

        public String getDstFile() {
            return dstDir + "/" + fileName;
        }

        public String getDstDir() {
            return dstDir;
        }
    }
}
