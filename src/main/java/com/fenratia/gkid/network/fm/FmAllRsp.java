/*
 * Wraps an FM song list in a data object on top of BaseRsp's fields. Callers reach the songs
 * through getData().getFm_list(), and either step can be null when it was not filled in. Each song
 * holds a name, an MP3 URL, a thumbnail URL and a duration.
 */
package com.fenratia.gkid.network.fm;

import com.fenratia.gkid.network.mall.BaseRsp;

import java.util.List;

public class FmAllRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The setter stores the list reference as given, so the play order is whatever order the
         * list had.
         */
        private List<Song> fm_list;

        public List<Song> getFm_list() {
            return fm_list;
        }

        public void setFm_list(List<Song> fm_list) {
            this.fm_list = fm_list;
        }

        /**
         * duration is in milliseconds.
         */
        public static class Song {

            private String name;
            private String mp3_url;
            private String thumbnail_url;
            /**
             * Stored as int milliseconds, so the largest value is about 24.8 days; for example,
             * 185000 is 3 minutes 5 seconds.
             */
            private int duration;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMp3_url() {
                return mp3_url;
            }

            public void setMp3_url(String mp3_url) {
                this.mp3_url = mp3_url;
            }

            public String getThumbnail_url() {
                return thumbnail_url;
            }

            public void setThumbnail_url(String thumbnail_url) {
                this.thumbnail_url = thumbnail_url;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }
        }
    }
}
