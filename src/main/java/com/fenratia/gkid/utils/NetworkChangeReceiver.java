/*
 * Receives connectivity broadcasts and reduces the active network to three codes: 0 for none, 1
 * for mobile and 2 for wifi. It stores the code in the static networkType and emits it on the
 * static BehaviorSubject. Because it is a BehaviorSubject, a late subscriber immediately gets the
 * most recent code.
 */
package com.fenratia.gkid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.subjects.BehaviorSubject;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Only emits after the first broadcast arrives. Until then subscribers get nothing, while
     * networkType reads NO_NET.
     */
    public static BehaviorSubject<Integer> networkSignal = BehaviorSubject.create();

    public static Integer NO_NET = 0;
    public static Integer NET_2G3G4G = 1;
    public static Integer NET_WIFI = 2;
    public static Integer networkType = NO_NET;

    private static String TAG = "Config";
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        LogUtil.d(TAG,"weyl");

        if (info != null && info.isAvailable()) {
            int netType = info.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = NET_2G3G4G;
                    networkSignal.onNext(networkType);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = NET_WIFI;
                    networkSignal.onNext(networkType);
                    break;
                // Any other active network type, such as ethernet, is reported as NO_NET.
                default:
                    networkType = NO_NET;
                    networkSignal.onNext(networkType);
            }
        } else {
            networkType = NO_NET;
            networkSignal.onNext(networkType);
        }
    }

}
