/*
 * Carries the picture book catalogue: a version number, the books and the themes. Books point to
 * themes by the theme string, so grouping books means matching PictureBooksBean.theme against
 * ThemeListBean.theme; theme_ch is a second label for the same theme. Nothing here enforces that
 * each book's theme exists in theme_list.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

/**
 * The whole picture book catalogue; picture_version grows when it changes.
 */
public class PictureListRsp {

    /**
     * An int that is 0 when absent; comparing a stored version with a new one, for example 7
     * against 8, tells that the catalogue changed.
     */
    private int picture_version;
    private List<PictureBooksBean> picture_books;
    private List<ThemeListBean> theme_list;

    public int getPicture_version() {
        return picture_version;
    }

    public void setPicture_version(int picture_version) {
        this.picture_version = picture_version;
    }

    public List<PictureBooksBean> getPicture_books() {
        return picture_books;
    }

    public void setPicture_books(List<PictureBooksBean> picture_books) {
        this.picture_books = picture_books;
    }

    public List<ThemeListBean> getTheme_list() {
        return theme_list;
    }

    public void setTheme_list(List<ThemeListBean> theme_list) {
        this.theme_list = theme_list;
    }

    public static class PictureBooksBean {

        private String id;
        private String title;
        private String cover_url;
        private int size;
        /**
         * Unlike PictureBooks.PictureBooksBean, this class has no rate or read_time, so the two
         * book classes cannot stand in for each other.
         */
        private int status;
        /**
         * The ThemeListBean.theme this book belongs to.
         */
        private String theme;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }
    }

    public static class ThemeListBean {

        /**
         * The key that books refer to; two themes with the same key would make the match
         * ambiguous.
         */
        private String theme;
        private String theme_ch;

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public String getTheme_ch() {
            return theme_ch;
        }

        public void setTheme_ch(String theme_ch) {
            this.theme_ch = theme_ch;
        }
    }
}
