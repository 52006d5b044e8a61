/*
 * Keeps one process-wide copy of the picture book list response, both in memory and as JSON in
 * shared preferences under "listRspJson". download fetches on the io scheduler through
 * DownloadFlatMapper. It replaces the cached response only when the new one is an improvement,
 * then saves it and posts a PictureBooksEvent so the search screen refreshes. load fills memory
 * from preferences once when it is empty. getPictureBooks, getThemeList and both search methods
 * read the cached response without taking the lock and return null or an empty list when nothing
 * is cached.
 */
package com.fenratia.gkid.ui.picture.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenratia.gkid.ui.picture.search.PictureBooksErrorHandler;
import com.fenratia.gkid.ui.picture.search.SearchBeanPredicate;
import com.fenratia.gkid.ui.picture.search.DownloadFlatMapper;
import com.fenratia.gkid.ui.picture.search.SearchTextPredicate;

import com.fenratia.gkid.network.gkid.PictureListRsp;
import com.fenratia.gkid.utils.IterableUtil;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PictureBooksManager {
    private static final String TAG = "PictureBooksManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PictureBooksManager instance;

    /**
     * Volatile because the readers (getPictureBooks, getThemeList, search) do not synchronize, yet
     * must see responses assigned under the lock in download and load.
     */
    private volatile PictureListRsp listRsp;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from creating two managers.
     */
    public static PictureBooksManager getInstance() {
        if (instance == null) {
            synchronized (PictureBooksManager.class) {
                if (instance == null) {
                    instance = new PictureBooksManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops both the memory copy and the stored copy, so a later load returns null until a
     * download is accepted again.
     */
    public synchronized void clear(Context context) {
        listRsp = null;
        SharedPreferencesHelper.saveString(context, "listRspJson", null);
    }

    /**
     * Returns the Disposable so the caller can cancel the download; the search activity passes it
     * to addDisposable. The fetch itself is done by DownloadFlatMapper, which is given this
     * manager and the context.
     */
    public Disposable download(Context context) {
        return Observable.just(this)
                .subscribeOn(Schedulers.io())
                .flatMap(new DownloadFlatMapper(this, context))
                .subscribe(listRsp -> {
                    // Shares the instance lock with clear and load, so the compare-and-replace
                    // below cannot interleave with them.
                    synchronized (this) {
                        try {
                            // The lambda parameter shadows the field: listRsp is the incoming
                            // response and this.listRsp is the cached one. A response is accepted
                            // if nothing is cached, or if its version is strictly higher and it
                            // has books, or if the cache has no books and it does. For example,
                            // with version 3 cached and books present, an incoming version 3 is
                            // ignored and a version 4 with null books is ignored. With version 5
                            // cached and no books, an incoming version 2 with books replaces it.
                            if (this.listRsp == null ||
                                    (listRsp.getPicture_version() > this.listRsp.getPicture_version()
                                            && listRsp.getPicture_books() != null) ||
                                    (this.listRsp.getPicture_books() == null && listRsp.getPicture_books() != null)) {
                                this.listRsp = listRsp;
                                SharedPreferencesHelper.saveString(context, "listRspJson", new Gson().toJson(listRsp));
                                // Posted only after the cache really changed, so subscribers
                                // refresh only when there is new data.
                                EventBus.getDefault().post(new PictureBooksEvent());
                            }
                        } catch (Exception e) {
                            // Failures while saving or posting are logged here, so they never
                            // reach the subscriber's error consumer.
                            LogUtil.e(TAG, e);
                        }
                    }
                }, PictureBooksErrorHandler.ERROR_CONSUMER);
    }

    /**
     * Returns books in the order of ids, one per id found, using a linear scan of all books for
     * each id. Ids with no match are skipped, and repeated ids give repeated entries. If nothing
     * is cached, the log line throws and the outer catch returns the empty list, so the result is
     * never null.
     */
    public List<PictureListRsp.PictureBooksBean> getPictureBooks(List<String> ids) {
        List<PictureListRsp.PictureBooksBean> resultList = new ArrayList<>();
        try {
            Log.d(TAG, "listRsp.getPicture_books().size() = " + listRsp.getPicture_books().size());
            for (String id : ids) {
                List<PictureListRsp.PictureBooksBean> picture_books = listRsp.getPicture_books();
                for (PictureListRsp.PictureBooksBean item : picture_books) {
                    try {
                        // A book with a null id throws here and is skipped by the inner catch
                        // without ending the scan.
                        if (item.getId().equals(id)) {
                            resultList.add(item);
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return resultList;
    }

    public List<PictureListRsp.ThemeListBean> getThemeList() {
        // Returns null rather than an empty list when nothing has been cached yet.
        if (listRsp == null) {
            return null;
        }
        return listRsp.getTheme_list();
    }

    /**
     * Preferences are read only while memory is empty. Malformed JSON is logged and leaves the
     * result null. It is synchronized with download and clear, so a restore cannot overwrite a
     * response accepted at the same moment.
     */
    public synchronized PictureListRsp load(Context context) {
        if (listRsp == null) {
            try {
                String listRspJson = SharedPreferencesHelper.getString(context, "listRspJson", null);
                if (!TextUtils.isEmpty(listRspJson)) {
                    listRsp = new Gson().fromJson(listRspJson, PictureListRsp.class);
                }
            } catch (JsonSyntaxException e) {
                LogUtil.e(TAG, e);
            }
        }
        return listRsp;
    }

    /**
     * Returns null when nothing is cached or the filter throws, and the full book list when the
     * text is empty. Otherwise it returns the books that IterableUtil.extract keeps under
     * SearchTextPredicate.
     */
    public List<PictureListRsp.PictureBooksBean> search(String searchText) {
        if (listRsp == null || listRsp.getPicture_books() == null) {
            return null;
        }
        if (TextUtils.isEmpty(searchText)) {
            return listRsp.getPicture_books();
        }
        try {
            return IterableUtil.extract(listRsp.getPicture_books(), new SearchTextPredicate(searchText));
        } catch (Exception e) {
            return null;
        }
    }

    public List<PictureListRsp.PictureBooksBean> search(SearchBean searchBean) {
        if (listRsp == null || listRsp.getPicture_books() == null) {
            return null;
        }
        // A null bean is treated like empty text and returns every book; the activity relies on
        // this when search is pressed on an empty field.
        if (searchBean == null || TextUtils.isEmpty(searchBean.searchText)) {
            return listRsp.getPicture_books();
        }
        // 类型0：按文本搜索
        if (searchBean.type == 0) {
            return search(searchBean.searchText);
        } else {
            // Any type other than 0, such as the type-1 theme beans built by the activity, is
            // matched by SearchBeanPredicate instead of by text.
            try {
                return IterableUtil.extract(listRsp.getPicture_books(), new SearchBeanPredicate(searchBean));
            } catch (Exception e) {
                return null;
            }
        }
    }
}
