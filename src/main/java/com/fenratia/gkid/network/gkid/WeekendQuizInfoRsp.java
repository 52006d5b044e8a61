/*
 * Extends BaseRsp with a data payload holding an enable flag, a title, and start and end
 * timestamps, all read-only through getters.
 */
package com.fenratia.gkid.network.gkid;

import com.fenratia.gkid.network.mall.BaseRsp;

public class WeekendQuizInfoRsp extends BaseRsp{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private boolean enable;
        private String title;
        /**
         * Both timestamps are longs stored as given; nothing here checks that the start is before
         * the end.
         */
        private long time_start_ts;
        private long time_end_ts;


        public boolean isEnable() {
            return enable;
        }

        public String getTitle() {
            return title;
        }

        public long getTime_end_ts() {
            return time_end_ts;
        }

        public long getTime_start_ts() {
            return time_start_ts;
        }

    }
}
