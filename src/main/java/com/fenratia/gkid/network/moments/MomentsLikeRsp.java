/*
 * Adds one int like_count, inside a data object, to BaseRsp's code and msg. getData returns null
 * until set, and the count reads 0.
 */
package com.fenratia.gkid.network.moments;

import com.fenratia.gkid.network.mall.BaseRsp;

public class MomentsLikeRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int like_count;

        public int getLike_count() {
            return like_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }
    }
}
