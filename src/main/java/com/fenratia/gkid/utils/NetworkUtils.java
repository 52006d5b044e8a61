/*
 * Both public checks read the ConnectivityManager's active network and count it only when it is
 * connected. A network that is still connecting reads as unavailable and gives "".
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The connected network's type name, e.g. "WIFI" or "MOBILE", or "" with no connection.
     */
    public static String networkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; both callers check for that before using it.
        return manager.getActiveNetworkInfo();
    }
}
