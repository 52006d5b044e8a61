/*
 * Keeps search history as a most-recent-first list of at most ten SearchBeans, shared through a
 * singleton and stored as JSON in shared preferences under "searchBeansJson". load reads
 * preferences only while the in-memory list is null, and add and clear change memory and storage
 * together. All three methods lock the instance.
 */
package com.fenratia.gkid.ui.picture.search;

import android.content.Context;
import android.text.TextUtils;

import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PictureSearchManager {
    private static final String TAG = "PictureSearchManager";
    private static final int MAX_SEARCH_TEXT_NUM = 10;
    private static volatile PictureSearchManager instance;

    private List<SearchBean> searchBeans;

    public static PictureSearchManager getInstance() {
        if (instance == null) {
            synchronized (PictureSearchManager.class) {
                if (instance == null) {
                    instance = new PictureSearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * contains and remove rely on SearchBean.equals, so re-adding an equal bean moves it to the
     * front instead of duplicating it. For example, a full history of ten plus a new entry makes
     * eleven, and the oldest, last entry is dropped. Re-adding an existing entry keeps the count
     * at ten. The whole list is rewritten to storage each call.
     */
    public synchronized void add(Context context, SearchBean searchBean) {
        if (searchBeans == null) {
            // load always leaves a non-null list, so the calls below are safe.
            load(context);
        }
        if (searchBeans.contains(searchBean)) {
            searchBeans.remove(searchBean);
        }
        searchBeans.add(0, searchBean);
        if (searchBeans.size() > MAX_SEARCH_TEXT_NUM) {
            searchBeans.remove(searchBeans.size() - 1);
        }
        // 保存至磁盘
        SharedPreferencesHelper.saveString(context, "searchBeansJson", new Gson().toJson(searchBeans));
    }

    public synchronized void clear(Context context) {
        if (searchBeans != null) {
            // Empties the same list object that load returned earlier, so callers holding it see
            // it empty. A later load returns this empty list without reading preferences again.
            searchBeans.clear();
        }
        SharedPreferencesHelper.saveString(context, "searchBeansJson", null);
    }

    /**
     * Returns the live list that add and clear change, not a snapshot. Malformed or absent JSON
     * leaves an empty list.
     */
    public synchronized List<SearchBean> load(Context context) {
        if (searchBeans == null) {
            try {
                String searchBeansJson = SharedPreferencesHelper.getString(context, "searchBeansJson", null);
                if (!TextUtils.isEmpty(searchBeansJson)) {
                    searchBeans = new Gson().fromJson(searchBeansJson, new TypeToken<List<SearchBean>>() {
                    }.getType());
                }
            } catch (JsonSyntaxException e) {
                LogUtil.e(TAG, e);
            }
            if (searchBeans == null) {
                searchBeans = new ArrayList<>();
            }
        }
        return searchBeans;
    }
}
