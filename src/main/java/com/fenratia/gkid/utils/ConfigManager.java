/*
 * Holds the app configuration: a built-in default set up at class load, which is replaced by the
 * server's copy once it is fetched. configSignal waits for the first network state other than
 * NO_NET. It then requests the config with the app version name, the logged-in user number (0 when
 * not logged in) and the build flavor. It stores the result through saveServerConfig and caches it
 * for later subscribers.
 */
package com.fenratia.gkid.utils;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.network.user.LoginRsp;
import com.google.gson.Gson;

import io.reactivex.Observable;

public class ConfigManager {

    private static String TAG = "ConfigManager";

    public static transient Config defaultConfig;

    public static transient Observable<Config> configSignal;

    static {
        defaultConfig = new Config();
        Config.EvalConfigBean evalConfig = new Config.EvalConfigBean();
        defaultConfig.setEval_config(evalConfig);
        defaultConfig.setMerge_your_talk(false);
        defaultConfig.setNeed_to_upgrade(false);
        evalConfig.setNorm_factor(0.6);
        evalConfig.setThreshold_3(0.3);
        evalConfig.setThreshold_2(0.15);
        // The default thresholds fall from 0.3 to 0.15 to 0.00001; they apply until a server
        // config replaces defaultConfig.
        evalConfig.setThreshold_1(0.00001);
        evalConfig.setUse_norm(false);
        evalConfig.setUse_tune(false);
        evalConfig.setVad_mode(3);
        defaultConfig.setSuggest_upgrade(false);
        defaultConfig.setLink("");

        LogUtil.d(TAG, new StringBuilder("default config:")
                .append(new Gson().toJson(defaultConfig)).toString());

        // Building the chain sends no request; the request goes out only when something
        // subscribes, and cache() makes later subscribers reuse that single result.
        configSignal = NetworkChangeReceiver.networkSignal
                .filter(value -> {
                        LogUtil.d(TAG, "1");
                        return value != NetworkChangeReceiver.NO_NET;})
                .flatMap(value -> {
                    String version = AppHelper.getInstance().getPackageManager().getPackageInfo(AppHelper.getInstance().getPackageName(), 0).versionName;
                    LogUtil.d(TAG, "2," + version);
                    LogUtil.d(TAG, new Gson().toJson(value));
                    LoginRsp rsp = NetworkApi.getInstance().getLoginRsp();
                    return NetworkApi.getInstance()
                            .getConfig(version
                                    , rsp == null ? 0 : rsp.getUser().getGkidno()
                                    , BuildConfigHelper.FLAVOR);})
                .take(1)
                .map(ConfigManager::saveServerConfig)
                .cache();
    }

    public static Config saveServerConfig(Config config) throws Exception{
        defaultConfig = config;
        LogUtil.d(TAG, new StringBuilder("server config:")
                .append(new Gson().toJson(config)).toString());
        return config;
    }
}
