/*
 * Holds a star history on top of BaseRsp's code and msg. It has two int totals, one for shared and
 * one for not shared stars, and a list of records, each with a play id, a play time string, a star
 * count and two sharing ints. The totals are stored as given and are not summed from the records
 * here.
 */
package com.fenratia.gkid.network.mall;

import java.util.List;

public class StarRainHistoryRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The two totals are set independently of the records, so nothing here makes
         * shared_star_num plus not_shared_star_num equal the sum of star_num over the records. For
         * example, totals of 5 and 3 may sit beside records of 4 and 2.
         */
        private int shared_star_num;
        private int not_shared_star_num;
        private List<RecordsBean> records;

        public int getShared_star_num() {
            return shared_star_num;
        }

        public void setShared_star_num(int shared_star_num) {
            this.shared_star_num = shared_star_num;
        }

        public int getNot_shared_star_num() {
            return not_shared_star_num;
        }

        public void setNot_shared_star_num(int not_shared_star_num) {
            this.not_shared_star_num = not_shared_star_num;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public static class RecordsBean {

            private String play_id;
            private String play_time;
            private int star_num;
            /**
             * shared is an int rather than a boolean, so any whole number it holds is kept as is.
             * Unset, it reads 0, as does shared_poster_type.
             */
            private int shared;
            private int shared_poster_type;

            public String getPlay_id() {
                return play_id;
            }

            public void setPlay_id(String play_id) {
                this.play_id = play_id;
            }

            public String getPlay_time() {
                return play_time;
            }

            public void setPlay_time(String play_time) {
                this.play_time = play_time;
            }

            public int getStar_num() {
                return star_num;
            }

            public void setStar_num(int star_num) {
                this.star_num = star_num;
            }

            public int getShared() {
                return shared;
            }

            public void setShared(int shared) {
                this.shared = shared;
            }

            public int getShared_poster_type() {
                return shared_poster_type;
            }

            public void setShared_poster_type(int shared_poster_type) {
                this.shared_poster_type = shared_poster_type;
            }
        }
    }
}
