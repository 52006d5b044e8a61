/*
 * Holds one onboarding page's position, HTML title, subtitle and picture resource id; Gson
 * converts it to and from JSON so it can travel through fragment arguments.
 */
package com.fenratia.gkid.ui.main;

public class StartPageInfo {
    private String title;
    private String subTitle;
    private int picResid;
    private int index;

    public StartPageInfo(int index, String title, String subTitle, int picResid) {
        this.index = index;
        this.title = title;
        this.subTitle = subTitle;
        this.picResid = picResid;
    }

    public int getIndex() {
        return index;
    }

    public int getPicResid() {
        return picResid;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }
}
