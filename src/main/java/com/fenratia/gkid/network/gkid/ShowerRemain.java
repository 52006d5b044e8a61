/*
 * Wraps one int count in a nested DataBean. getData returns null until setData is called, and the
 * count reads 0 until set.
 */
package com.fenratia.gkid.network.gkid;

public class ShowerRemain {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int today_remain_star_num;

        public int getToday_remain_star_num() {
            return today_remain_star_num;
        }

        public void setToday_remain_star_num(int today_remain_star_num) {
            this.today_remain_star_num = today_remain_star_num;
        }
    }
}
