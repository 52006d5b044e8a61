/*
 * Holds server-driven app settings: upgrade flags, a link, a free-form string map and the
 * speech-evaluation switches and thresholds. A static block first builds built-in values and
 * publishes them as defaultConfig. It then prepares configSignal, which waits for a network status
 * other than NO_NET, requests the config for the app's version name and the user's gkidno, and
 * replaces defaultConfig with the server's reply. Callers can read defaultConfig at any time and
 * subscribe to configSignal to learn when the server value has arrived.
 */
package com.fenratia.gkid.network.user;

import android.util.Log;

import com.fenratia.gkid.App;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.NetworkChangeReceiver;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.Map;

public class Config {
    private static String TAG = "Config";
    /**
     * Holds the built-in values until the first server reply, then points at that reply. Gson
     * skips static and transient fields, so this field never appears in the JSON that is logged.
     */
    public static transient Config defaultConfig;
    /**
     * Nothing is requested until something subscribes. cache() makes every subscriber share one
     * upstream chain and replays the single Config to anyone who subscribes later.
     */
    public static transient Observable<Config> configSignal;
    static {
        Config config = new Config();
        // eval_config must be created before the setters below are called on it, or they throw
        // NullPointerException.
        config.eval_config = new EvalConfigBean();
        config.merge_your_talk = false;
        config.need_to_upgrade = false;
        config.eval_config.setNorm_factor(0.6);
        config.eval_config.setThreshold_3(0.3);
        config.eval_config.setThreshold_2(0.15);
        config.eval_config.setThreshold_1(0.00001);
        config.eval_config.setUse_norm(false);
        config.eval_config.setUse_tune(false);
        config.eval_config.setVad_mode(3);
        config.suggest_upgrade = false;
        config.link = "";
        LogManager.d(TAG, "default config:" + new Gson().toJson(config));

        defaultConfig = config;
        // Only statuses other than NO_NET pass, so nothing is requested while the device is
        // offline.
        configSignal = NetworkChangeReceiver.networkSignal.filter((networkStatus) -> {
            Log.d(TAG, "1");
            if (networkStatus != NetworkChangeReceiver.NO_NET) {
                return true;
            } else {
                return false;
            }
        }).flatMap((networkStatus) -> {
            // getPackageInfo can throw NameNotFoundException. RxJava's Function lets the lambda
            // throw it, and that error would end configSignal.
            String version = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
            Log.d(TAG, "2," + version);
            Log.d(TAG, new Gson().toJson(networkStatus));

            LoginRsp loginRsp = App.getInstance().loginRsp;
            // Sent as 0 when loginRsp is null. When loginRsp is set, getUser must return a
            // non-null user.
            int gkidno = 0;
            if (loginRsp != null) {
                gkidno = loginRsp.getUser().getGkidno();
            }
            // A failed request is dropped so the next network status can fetch again.
            return NetworkApi.getInstance().getConfig(version, gkidno)
                    .doOnError((e) -> LogManager.d(TAG, "config request failed:" + e))
                    .onErrorResumeNext(Observable.empty());
        }).take(1).map((serverConfig) -> {
            // Runs only for the first successful reply, because of take(1) above. Later statuses
            // request nothing, and failed attempts emit nothing, so they leave the chain waiting
            // for the next status. Code that read defaultConfig earlier still holds the built-in
            // object.
            defaultConfig = serverConfig;
            LogManager.d(TAG, "server config:" + new Gson().toJson(serverConfig));
            return serverConfig;
        }).cache();
    }


    /**
     * Builds the same values as the static block, but returns a new object on each call instead of
     * the shared defaultConfig.
     */
    private static Config getDefaultConfig() {

        Config config = new Config();
        config.eval_config = new EvalConfigBean();
        config.merge_your_talk = false;
        config.need_to_upgrade = false;
        config.eval_config.setNorm_factor(0.6);
        config.eval_config.setThreshold_3(0.3);
        config.eval_config.setThreshold_2(0.15);
        config.eval_config.setThreshold_1(0.00001);
        config.eval_config.setUse_norm(false);
        config.eval_config.setUse_tune(false);
        config.eval_config.setVad_mode(3);
        config.suggest_upgrade = false;
        config.link = "";
        LogManager.d(TAG, "default config:" + new Gson().toJson(config));
        return config;
    }


    /**
     * norm_factor : 0.6
     * threshold_3 : 0.3
     * threshold_2 : 0.15
     * threshold_1 : 0.00001
     * use_norm : false
     * use_tune : false
     * vad_mode : 3
     */



    private boolean need_to_upgrade;
    private boolean merge_your_talk;
    /**
     * The built-in default is the only place shown that creates this object, so it is null when a
     * server reply lacks it.
     */
    private EvalConfigBean eval_config;
    private String link;
    private boolean suggest_upgrade;

    public Map<String, String> getAddition() {
        return addition;
    }

    public void setAddition(Map<String, String> addition) {
        this.addition = addition;
    }

    /**
     * The built-in default never sets this map, so it is null until a server reply supplies one.
     */
    private Map<String, String> addition;

    public EvalConfigBean getEval_config() {
        return eval_config;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isSuggest_upgrade() {
        return suggest_upgrade;
    }

    public void setSuggest_upgrade(boolean suggest_upgrade) {
        this.suggest_upgrade = suggest_upgrade;
    }

    public void setEval_config(EvalConfigBean eval_config) {
        this.eval_config = eval_config;
    }

    public boolean isNeed_to_upgrade() {
        return need_to_upgrade;
    }

    public void setNeed_to_upgrade(boolean need_to_upgrade) {
        this.need_to_upgrade = need_to_upgrade;
    }

    public boolean isMerge_your_talk() {
        return merge_your_talk;
    }

    public void setMerge_your_talk(boolean merge_your_talk) {
        this.merge_your_talk = merge_your_talk;
    }

    /**
     * In the built-in values the thresholds fall from threshold_3 through threshold_2 to
     * threshold_1.
     */
    public static class EvalConfigBean {
        private int vad_mode;
        private double norm_factor;
        private double threshold_3;
        private double threshold_2;
        private double threshold_1;
        private boolean use_norm;
        private boolean use_tune;

        public int getVad_mode() {
            return vad_mode;
        }

        public void setVad_mode(int vad_mode) {
            this.vad_mode = vad_mode;
        }

        public double getNorm_factor() {
            return norm_factor;
        }

        public void setNorm_factor(double norm_factor) {
            this.norm_factor = norm_factor;
        }

        public double getThreshold_1() {
            return threshold_1;
        }

        public void setThreshold_1(double threshold_1) {
            this.threshold_1 = threshold_1;
        }

        public boolean isUse_norm() {
            return use_norm;
        }

        public void setUse_norm(boolean use_norm) {
            this.use_norm = use_norm;
        }

        public double getThreshold_3() {
            return threshold_3;
        }

        public void setThreshold_3(double threshold_3) {
            this.threshold_3 = threshold_3;
        }

        public double getThreshold_2() {
            return threshold_2;
        }

        public void setThreshold_2(double threshold_2) {
            this.threshold_2 = threshold_2;
        }

        public boolean isUse_tune() {
            return use_tune;
        }

        public void setUse_tune(boolean use_tune) {
            this.use_tune = use_tune;
        }
    }
}
