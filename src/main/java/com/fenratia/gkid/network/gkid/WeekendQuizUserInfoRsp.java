/*
 * Extends BaseRsp with a data payload of one best_score, which reads as 0 if absent; data has no
 * setter and is null unless filled from outside.
 */
package com.fenratia.gkid.network.gkid;

import com.fenratia.gkid.network.mall.BaseRsp;

public class WeekendQuizUserInfoRsp extends BaseRsp{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int best_score;

        public int getBest_score() {
            return best_score;
        }
    }
}
