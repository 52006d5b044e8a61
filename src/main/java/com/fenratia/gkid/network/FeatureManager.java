/*
 * Keeps one FeatureRsp per FeatureManager instance and applies its discard_ms to the
 * VadRecordHelper singleton. getFeature first loads the cached response from JSON saved in shared
 * preferences, falling back to a default of 1000 ms. Then, while the network is available and no
 * download has succeeded yet, it requests a fresh response using getFeatureReq. Whenever a
 * response is applied, a connected headset forces the discard to 0 instead of discard_ms.
 */
package com.fenratia.gkid.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenratia.gkid.App;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.audio.VadRecordHelper;
import com.fenratia.gkid.network.gkid.FeatureReq;
import com.fenratia.gkid.network.gkid.FeatureRsp;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.NetworkUtils;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

public class FeatureManager {
    private static final String TAG = "FeatureManager";
    /**
     * Set only in the success callback, so after a failed request the next getFeature call tries
     * again.
     */
    private boolean downloaded = false;

    private FeatureRsp rsp = null;

    public FeatureRsp getFeature(final Context context) {
        if (rsp == null) {
            String json = SharedPreferencesHelper.getString(context, "featureRspJson", null);
            if (!TextUtils.isEmpty(json)) {
                rsp = new Gson().fromJson(json, FeatureRsp.class);
            }

            // Covers both a missing or empty saved string and Gson returning null.
            if (rsp == null) {
                rsp = new FeatureRsp();
                rsp.setDiscard_ms(1000);
            }
        }

        if (!downloaded && NetworkUtils.isNetworkAvailable(context)) {
            // On success, this replaces the cached rsp, reapplies the discard value and saves the
            // JSON under the same key, so a later cold start reads the downloaded values.
            NetworkApi.getInstance().getFeature(getFeatureReq())
                    .subscribe(new Consumer<FeatureRsp>() {
                        @Override
                        public void accept(FeatureRsp featureRsp) throws Exception {
                            rsp = featureRsp;
                            downloaded = true;
                            boolean ret = HeadsetPlugReceiver.isHeadsetConnected(context);
                            LogManager.i(TAG, "downloaded: discard_ms = " + rsp.getDiscard_ms() + " isHeadsetConnected = " + ret);
                            VadRecordHelper.getInstance().setDiscardMills(ret ? 0:rsp.getDiscard_ms());

                            SharedPreferencesHelper.saveString(App.getInstance(), "featureRspJson", new Gson().toJson(featureRsp));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });
        }

        // Applies whatever rsp holds at this point; the success callback applies the downloaded
        // response again when it arrives.
        boolean ret = HeadsetPlugReceiver.isHeadsetConnected(context);
        LogManager.i(TAG, "getFeature: discard_ms = " + rsp.getDiscard_ms() + " isHeadsetConnected = " + ret);
        VadRecordHelper.getInstance().setDiscardMills(ret ? 0:rsp.getDiscard_ms());
        return rsp;
    }

    public static FeatureReq getFeatureReq() {
        FeatureReq req = new FeatureReq();
        req.setManufacturer(Build.MANUFACTURER);
        req.setBrand(Build.BRAND);
        req.setModel(Build.MODEL);
        // The SDK level is sent as a decimal string, so SDK_INT 29 becomes "29".
        req.setVersion("" + Build.VERSION.SDK_INT);
        return req;
    }
}
