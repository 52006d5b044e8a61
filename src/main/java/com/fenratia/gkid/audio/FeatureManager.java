/*
 * Keeps one process-wide copy of the feature flags the server returns for this phone's make, model
 * and SDK level, backed by a JSON copy in shared preferences. Once a network fetch has succeeded,
 * getFeatureAsyc serves the in-memory copy. Before that, it loads the stored or a default copy,
 * then either fetches from the network or answers at once with that copy. needEchoCancelling reads
 * whatever copy is current, so its answer can change after a fetch completes.
 */
package com.fenratia.gkid.audio;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.FeatureReq;
import com.fenratia.gkid.network.gkid.FeatureRsp;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NetworkUtils;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class FeatureManager {

    private static final String TAG = "FeatureManager";

    private FeatureRsp featureRsp = null;
    private static volatile FeatureManager instance = null;

    public static FeatureManager getInstance() {
        if (instance == null) {
            synchronized (FeatureManager.class) {
                if (instance == null) {
                    instance = new FeatureManager();
                }
            }
        }
        return instance;
    }

    public interface FeatureListener {
        void onGetFeature(FeatureRsp featureRsp);
    }

    /**
     * Built from android.os.Build, with the SDK level sent as a decimal string, for example "29".
     */
    public static FeatureReq getFeatureReq(){
        FeatureReq req = new FeatureReq();
        req.setManufacturer(Build.MANUFACTURER);
        req.setBrand(Build.BRAND);
        req.setModel(Build.MODEL);
        req.setVersion(Build.VERSION.SDK_INT+"");
        return req;
    }

    /**
     * Returns the in-memory copy if set; otherwise it parses the stored JSON, logging and ignoring
     * malformed text, and falls back to an empty FeatureRsp so the result is never null. It does
     * not assign the field; getFeatureAsyc does that.
     */
    private FeatureRsp getLocalFeature(Context context) {
        if (featureRsp != null) {
            return featureRsp;
        }
        FeatureRsp featureRsp = null;
        String featureRspJson = SharedPreferencesHelper.getString(context, "featureRspJson", null);
        if (!TextUtils.isEmpty(featureRspJson)) {
            try {
                featureRsp = new Gson().fromJson(featureRspJson, FeatureRsp.class);
            } catch (JsonSyntaxException e) {
                LogUtil.e(TAG, e);
            }
        }
        if (featureRsp != null) {
            return featureRsp;
        }
        featureRsp = new FeatureRsp();
        return featureRsp;
    }

    private void saveLocalFeature(Context context, FeatureRsp featureRsp) {
        SharedPreferencesHelper.saveString(context, "featureRspJson", new Gson().toJson(featureRsp));
    }

    /**
     *
     * @return 网络请求的Disposable；已获取过或无网络时直接回调本地数据并返回null
     */
    public synchronized Disposable getFeatureAsyc(Context context, FeatureListener listener) {
        // Only a successful network fetch sets featureFetched, so a stored or default copy alone
        // never takes this early return.
        if (featureRsp != null && featureFetched) {
            if (listener != null) {
                listener.onGetFeature(featureRsp);
            }
            return null;
        } else {
            if (featureRsp == null) {
                featureRsp = getLocalFeature(context);
            }
            // With a network, the listener is called later from the request's callbacks and the
            // subscription is returned so the caller can dispose it.
            if (NetworkUtils.isNetworkAvailable(context)) {
                return NetworkApi.getInstance().getFeature(getFeatureReq())
                        .subscribe(new Consumer<FeatureRsp>() {
                            @Override
                            public void accept(FeatureRsp featureRsp) throws Exception {
                                featureFetched = true;
                                FeatureManager.this.featureRsp = featureRsp;
                                saveLocalFeature(context, featureRsp);
                                if (listener != null) {
                                    listener.onGetFeature(featureRsp);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the listener gets the local or default copy loaded
                                // above, and featureFetched stays false, so the next call tries
                                // the network again.
                                if (listener != null) {
                                    listener.onGetFeature(FeatureManager.this.featureRsp);
                                }
                            }
                        });
            } else {
                if (listener != null) {
                    listener.onGetFeature(featureRsp);
                }
                return null;
            }
        }
    }

    public FeatureRsp getFeatureRsp() {
        return featureRsp;
    }

    public boolean needEchoCancelling() {
        if (featureRsp == null) {
            return false;
        }
        // True only when no_echo is 0; before any copy is loaded the answer is false.
        return featureRsp.getNo_echo() == 0;
    }

    /**
     * Set when a network fetch succeeds and never reset in this class.
     */
    public boolean featureFetched = false;
}
