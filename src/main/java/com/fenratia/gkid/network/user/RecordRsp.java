/*
 * Nine fields with starting values, level at 1 and the numbers at 0, but only rate, report_url and
 * report_id have getters. getRate widens the float rate to double.
 */
package com.fenratia.gkid.network.user;

public class RecordRsp {
    private int earned = 0;
    private float rate = 0;
    private int exp = 0;
    private int earned_history = 0;
    private int expTotal = 0;
    private int level = 1;
    private int levelUpNeedExp = 0;
    private String report_url;
    private String report_id;

    public double getRate() {
        return rate;
    }

    public String getReport_url() {
        return report_url;
    }

    public String getReport_id() {
        return report_id;
    }
}
