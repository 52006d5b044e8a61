/*
 * Keeps a most-recent-first list of picture ids for the current account, cached in memory and
 * saved in shared preferences under a key made from the account number. One shared instance guards
 * each access with its own lock. add and load fill the cache from storage on first use. add moves
 * a repeated id to the front and trims the list to two entries. clear empties both the cache and
 * storage, while clearMemory drops only the cache, so a later call reads whichever account's key
 * is current then.
 */
package com.fenratia.gkid.ui.picture.search;

import android.content.Context;
import android.text.TextUtils;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentCourseManager {
    private static final String TAG = "RecentCourseManager";
    private static volatile RecentCourseManager instance;

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance,
     * and the second null check inside the lock stops two threads from both creating one.
     */
    public static RecentCourseManager getInstance() {
        if (instance == null) {
            synchronized (RecentCourseManager.class) {
                if (instance == null) {
                    instance = new RecentCourseManager();
                }
            }
        }
        return instance;
    }

    private static final int MAX_SEARCH_TEXT_NUM = 2;

    private List<String> recentPictureIds;

    /**
     * The prefix is joined with the account number, so each account gets its own stored list;
     * context is not used.
     */
    private String getKey(Context context) {
        return JsonUtils.builderOf("recentPictureIds_").append(NetworkApi.getInstance().getGkidNo()).toString();
    }
    public synchronized void add(Context context, String pictureId) {
        if (TextUtils.isEmpty(pictureId)) {
            return;
        }
        if (recentPictureIds == null) {
            load(context);
        }
        // Removing first and then inserting at index 0 moves a repeated id to the front instead of
        // storing it twice.
        if (recentPictureIds.contains(pictureId)) {  // 如果已经收录，则删除后再add
            recentPictureIds.remove(pictureId);
        }
        recentPictureIds.add(0, pictureId);
        // With [b, a], adding c gives [c, b, a]; the size is 3 > 2, so a is dropped, leaving [c,
        // b]. Each call adds only one id, so one removal keeps the size at two or less.
        if (recentPictureIds.size() > MAX_SEARCH_TEXT_NUM) {
            recentPictureIds.remove(recentPictureIds.size() - 1);
        }
        SharedPreferencesHelper.saveList(context, getKey(context), recentPictureIds);
    }

    public synchronized void clear(Context context) {
        if (recentPictureIds != null) {
            recentPictureIds.clear();
        }
        SharedPreferencesHelper.clearList(context, getKey(context));

    }

    /**
     * Only the cached list is emptied and dropped. The next load or add rereads storage for the
     * current account.
     */
    public synchronized void clearMemory(Context context) {
        if (recentPictureIds != null) {
            recentPictureIds.clear();
        }
        recentPictureIds = null;
    }

    /**
     * Returns the cached list object itself, not a copy. If storage holds nothing, an empty list
     * is cached.
     */
    public synchronized List<String> load(Context context) {
        if (recentPictureIds == null) {
            recentPictureIds = SharedPreferencesHelper.getList(context, getKey(context));
            if (recentPictureIds == null) {
                recentPictureIds = new ArrayList<>();
            }
        }
        return recentPictureIds;
    }


}
