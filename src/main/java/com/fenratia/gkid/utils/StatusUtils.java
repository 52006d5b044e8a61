/*
 * Keeps, per aspect and user number, the highest server id seen, stored as an int preference under
 * "aspect_gkidno". hasNew compares a status response against that id, refreshAppid moves it
 * forward, and addCorrectionReq sends it in a request.
 */
package com.fenratia.gkid.utils;

import android.content.Context;

import com.fenratia.gkid.network.gkid.StatusReq;
import com.fenratia.gkid.network.gkid.StatusRsp;

import java.util.ArrayList;

public class StatusUtils {
    public static final String ASPECT_CORRECTION = "correction";

    /**
     * Only the first response whose aspect matches is checked; a missing preference counts as 0,
     * so any positive server id counts as new.
     */
    public static boolean hasNew(Context context, StatusRsp statusRsp, int gkidno, String aspect) {
        if (statusRsp.getResponses() == null) {
            return false;
        }
        boolean hasNew = false;
        int local_appid = SharedPreferencesHelper.getInt(context, aspect + "_" + gkidno, 0);
        for (StatusRsp.ResponsesBean item : statusRsp.getResponses()) {
            if (aspect.equals(item.getAspect())) {
                if (item.getServer_id() > local_appid) {
                    hasNew = true;
                }
                break;
            }
        }
        return hasNew;
    }

    /**
     * Only moves the stored id forward; a server_id that is smaller than or equal to it leaves the
     * stored id unchanged.
     */
    public static void refreshAppid(Context context, int gkidno, String aspect, int server_id) {
        int local_appid = SharedPreferencesHelper.getInt(context, aspect + "_" + gkidno, 0);
        if (server_id > local_appid) {
            SharedPreferencesHelper.saveInt(context, aspect + "_" + gkidno, server_id);
        }
    }

    public static StatusReq addCorrectionReq(Context context, StatusReq statusReq, int gkidno) {
        // Creates the list when it is absent and then appends, so repeated calls add duplicate
        // correction entries.
        if (statusReq.getRequests() == null) {
            statusReq.setRequests(new ArrayList<>());
        }
        StatusReq.RequestsBean item = new StatusReq.RequestsBean();
        item.setAspect(ASPECT_CORRECTION);
        item.setApp_id(SharedPreferencesHelper.getInt(context, item.getAspect() + "_" + gkidno, 0));
        statusReq.getRequests().add(item);
        return statusReq;
    }
}
