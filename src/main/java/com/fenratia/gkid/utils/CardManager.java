/*
 * Stores an integer status for each card name, per user, under the key "card_<name>_<user
 * number>", with the user number taken from NetworkApi. saveStatus writes to an in-memory
 * concurrent map and to shared preferences. getStatus reads the map first and falls back to
 * preferences. It returns -1 when nothing is stored or when no Context is given.
 */
package com.fenratia.gkid.utils;

import android.content.Context;

import com.fenratia.gkid.network.NetworkApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CardManager {

    private static final String TAG = "CardManager";

    private static volatile CardManager instance = null;
    private Map<String, Integer> cards = new ConcurrentHashMap<>();

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static CardManager getInstance() {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager();
                }
            }
        }
        return instance;
    }

    public int getStatus(Context context, String key) {
        key = "card_" + key + "_" + NetworkApi.getInstance().getGkidNo();
        try {
            if (cards.containsKey(key)) {
                return cards.get(key);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        if (context == null)
            return -1;
        else {
            return SharedPreferencesHelper.getInt(context, key, -1);
        }
    }

    public void saveStatus(Context context, String key, int status) {
        if (context == null)
            return;
        key = "card_" + key + "_" + NetworkApi.getInstance().getGkidNo();
        cards.put(key, status);
        SharedPreferencesHelper.saveInt(context, key, status);
    }

}
