/*
 * Holds a list of picture books with two counts, total and read_count; each book has an id, a
 * title, a cover, a size, a status, a rate and a read_time. There are only getters and setters,
 * and nothing ties total or read_count to the list's length, so callers must not assume they
 * agree.
 */
package com.fenratia.gkid.network.clazz;

import java.util.List;

public class PictureBooks {

    /**
     * Both int counts default to 0 when never set, so a 0 cannot be told apart from a missing
     * value.
     */
    private int total;
    private int read_count;
    private List<PictureBooksBean> picture_books;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRead_count() {
        return read_count;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }

    public List<PictureBooksBean> getPicture_books() {
        return picture_books;
    }

    public void setPicture_books(List<PictureBooksBean> picture_books) {
        this.picture_books = picture_books;
    }

    /**
     * status 2 means the book has been read.
     */
    public static class PictureBooksBean {

        private String id;
        private String title;
        private String cover_url;
        private int size;
        /**
         * By the class comment's rule, any value other than 2, including the default 0, counts as
         * unread.
         */
        private int status;
        /**
         * A double, so fractional values are kept; this class does not fix its scale.
         */
        private double rate;
        /**
         * Kept as raw text; no parsing or format check happens here.
         */
        private String read_time;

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

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public String getRead_time() {
            return read_time;
        }

        public void setRead_time(String read_time) {
            this.read_time = read_time;
        }
    }
}
