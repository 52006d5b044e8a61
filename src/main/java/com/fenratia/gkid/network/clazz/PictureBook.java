/*
 * Holds one picture book as an ordered list of pages, each pairing an image URL, an audio URL and
 * a text; there are only getters and setters, with no checks.
 */
package com.fenratia.gkid.network.clazz;

import java.util.List;

public class PictureBook {

    /**
     * Null until set; the setter keeps the given list itself, so later edits to the caller's list
     * show here.
     */
    private List<PagesBean> pages;

    public List<PagesBean> getPages() {
        return pages;
    }

    public void setPages(List<PagesBean> pages) {
        this.pages = pages;
    }

    public static class PagesBean {

        private String image_url;
        private String audio_url;
        private String text;

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getAudio_url() {
            return audio_url;
        }

        public void setAudio_url(String audio_url) {
            this.audio_url = audio_url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
