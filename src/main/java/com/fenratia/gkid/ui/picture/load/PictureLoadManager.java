/*
 * Keeps the ids of downloaded books in a set that is read lazily from shared preferences under
 * "pictureIds" and written back whenever a new id is added. The single instance is created with
 * double-checked locking on a volatile field, and every method that touches the set is
 * synchronized.
 */
package com.fenratia.gkid.ui.picture.load;

import android.content.Context;

import com.fenratia.gkid.utils.SharedPreferencesHelper;

import java.util.HashSet;
import java.util.Set;

public class PictureLoadManager {

    private static final String TAG = "PictureLoadManager";

    private static volatile PictureLoadManager instance = null;

    public static PictureLoadManager getInstance() {

        if (instance == null) {
            synchronized (PictureLoadManager.class) {
                if (instance == null) {
                    instance = new PictureLoadManager();
                }
            }
        }
        return instance;
    }

    private Set<String> pictureIds;

    /**
     * Reads preferences only while the set is null; later calls keep the in-memory set, and a
     * missing stored set becomes an empty one.
     */
    public synchronized void load(Context context) {
        if (pictureIds == null) {

            pictureIds = SharedPreferencesHelper.getSet(context, "pictureIds");
            if(pictureIds == null) {
                pictureIds = new HashSet<>();
            }
        }
    }

    public synchronized void add(Context context, String bookId) {
        if (pictureIds == null) {
            load(context);
        }

        // A duplicate id leaves both the set and preferences untouched.
        if (!pictureIds.contains(bookId)) {
            pictureIds.add(bookId);
            SharedPreferencesHelper.saveSet(context, "pictureIds", pictureIds);
        }
    }

    public synchronized void clear(Context context) {
        // Empties the set in memory but keeps it non-null, so later checks return false without
        // reloading from preferences.
        if (pictureIds != null) {
            pictureIds.clear();
        }
        SharedPreferencesHelper.clearSet(context, "pictureIds");
    }

    /**
     * Synchronized. Returns false for every id until load or add has run, even when ids are
     * stored.
     */
    public synchronized boolean isLoaded(String bookId) {

        if (pictureIds == null) {
            return false;
        }

        return pictureIds.contains(bookId);
    }
}
