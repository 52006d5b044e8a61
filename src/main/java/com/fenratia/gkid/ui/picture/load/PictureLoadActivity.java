/*
 * Shows one picture book's cover, title, page count and star rating, and handles downloading its
 * pages and opening listen or read mode. The book bean arrives as JSON from the intent or from
 * saved state, and `loadData` then fetches its pages. Each page becomes a `PicturePageInfo` that
 * points into the book's own files directory, and a `PictureDownloadHelper` downloads those pages.
 * `refreshViews` rebuilds the whole screen from three values: the `loading` flag, `pageInfos` and
 * the helper's download percent. Leaving the screen cancels a running download, and returning to
 * it redraws the screen. `findViews` reads `book`, so `book` must already be set by `initData`
 * when it runs.
 */
package com.fenratia.gkid.ui.picture.load;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.SoundPoolHelper;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.clazz.PictureBook;
import com.fenratia.gkid.network.clazz.PictureBooks;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.picture.base.PicturePageInfo;
import com.fenratia.gkid.ui.picture.listen.PictureListenActivity;
import com.fenratia.gkid.ui.picture.read.PictureReadActivity;
import com.fenratia.gkid.ui.picture.read.PictureReadEvent;
import com.fenratia.gkid.ui.picture.search.RecentCourseManager;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.white.progressview.CircleProgressView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureLoadActivity extends BaseActivity {

    ///////////////////////////////////////////////////////////////////////////
    // other
    ///////////////////////////////////////////////////////////////////////////

    public static final String TAG = "PictureLoadActivity";

    /**
     * Stores the bean as JSON under "bookJson", the same key that `initData` and
     * `onSaveInstanceState` read, so the three key names must stay in step.
     */
    public static void launch(Activity activity, PictureBooks.PictureBooksBean book) {

        Gson gson = new Gson();
        String bookJson = gson.toJson(book);
        Intent intent = new Intent(activity, PictureLoadActivity.class);
        intent.putExtra("bookJson", bookJson);
        activity.startActivity(intent);
    }

    /**
     * Opens a book known only by its id (a scanned code): the page loads its pages by the id, and
     * shows no cover or title.
     */
    public static void launch(Activity activity, String bookId) {
        PictureBooks.PictureBooksBean book = new PictureBooks.PictureBooksBean();
        book.setId(bookId);
        launch(activity, book);
    }

    ///////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////

    PictureBooks.PictureBooksBean book = null;
    /**
     * Holds the network response from `loadData` and is carried through saved state as JSON.
     */
    PictureBook pictureBook = null;
    /**
     * Stays null until pages are known, either restored from saved state or built in `loadData`;
     * every use checks for null first.
     */
    PictureDownloadHelper downloadHelper;
    /**
     * Holds one entry per page, in the order the server returned them, each tied to the
     * "picture/<book id>" files directory.
     */
    List<PicturePageInfo> pageInfos = null;
    /**
     * True while the page request is in flight; during that time `refreshViews` hides the download
     * button.
     */
    boolean loading = false;

    /**
     * Stores all three fields as JSON strings under the keys that `initData` reads back, so a
     * recreated activity keeps its page list without waiting for the network.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        String bookJson = new Gson().toJson(book);
        outState.putString("bookJson", bookJson);

        String pictureBookJson = new Gson().toJson(pictureBook);
        outState.putString("pictureBookJson", pictureBookJson);

        String pageInfosJson = new Gson().toJson(pageInfos);
        outState.putString("pageInfosJson", pageInfosJson);

        super.onSaveInstanceState(outState);
    }

    /**
     * Saved state takes precedence over the intent. Through `launch`, the intent carries only
     * "bookJson", so the other two keys are normally absent on a first start.
     */
    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        String bookJson = null;
        String pictureBookJson = null;
        String pageInfosJson = null;

        try {
            if (savedInstanceState != null) {
                bookJson = savedInstanceState.getString("bookJson");
                pictureBookJson = savedInstanceState.getString("pictureBookJson");
                pageInfosJson = savedInstanceState.getString("pageInfosJson");
            } else {
                bookJson = getIntent().getStringExtra("bookJson");
                pictureBookJson = getIntent().getStringExtra("pictureBookJson");
                pageInfosJson = getIntent().getStringExtra("pageInfosJson");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A missing or empty book JSON ends the activity straight away.
        if (!TextUtils.isEmpty(bookJson)) {
            book = new Gson().fromJson(bookJson, PictureBooks.PictureBooksBean.class);
            // The search screen lists the books opened last.
            RecentCourseManager.getInstance().add(getApplicationContext(), book.getId());

            if(!TextUtils.isEmpty(pictureBookJson)) {
                pictureBook = new Gson().fromJson(pictureBookJson, PictureBook.class);
            }

            // Pages are restored only together with a book, because they sit inside this branch.
            if(!TextUtils.isEmpty(pageInfosJson)) {
                pageInfos = new Gson().fromJson(pageInfosJson, new TypeToken<List<PicturePageInfo>>() {
                }.getType());

                // Builds a helper from the restored pages so the download button works before
                // `loadData` answers; `loadData` later replaces it with a fresh helper.
                if (downloadHelper == null) {
                    downloadHelper = new PictureDownloadHelper(getApplicationContext(), pageInfos);
                }
            }

        } else {
            Log.e(TAG, "Book is empty!");
            finish();
        }

        SoundPoolHelper.getInstance().reset();
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_load;
    }

    public ImageView iv_picture;
    public TextView tv_title;
    public TextView tv_pages;

    public CircleProgressView pb_download;
    public ImageView iv_download_background;
    public LinearLayout layout_listen;
    public ImageView iv_listen;
    public TextView tv_listen;
    public LinearLayout layout_read;
    public ImageView iv_read;
    public TextView tv_read;
    public LinearLayout layout_star;
    public ImageView iv_star_0;
    public ImageView iv_star_1;
    public ImageView iv_star_2;

    @Override
    public final boolean busRegister() {
        return true;
    }

    @Override
    public final void findViews() {
        super.findViews();

        iv_picture = findViewById(R.id.iv_picture);
        tv_title = findViewById(R.id.tv_title);
        tv_pages = findViewById(R.id.tv_pages);

        pb_download = findViewById(R.id.pb_download);
        iv_download_background = findViewById(R.id.iv_download_background);

        layout_listen = findViewById(R.id.layout_listen);
        iv_listen = findViewById(R.id.iv_listen);
        tv_listen = findViewById(R.id.tv_listen);

        layout_read = findViewById(R.id.layout_read);
        iv_read = findViewById(R.id.iv_read);
        tv_read = findViewById(R.id.tv_read);

        layout_star = findViewById(R.id.layout_star);
        iv_star_0 = findViewById(R.id.iv_star_0);
        iv_star_1 = findViewById(R.id.iv_star_1);
        iv_star_2 = findViewById(R.id.iv_star_2);

        actionBar.setDisplayHomeAsUpEnabled(true);

        // Sets the cover width to the screen width minus 34 dp. For example, a 1080 px wide screen
        // at 3x density gives 1080 - 102 = 978 px.
        int width = DisplayUtil.getScreenWidth(getApplicationContext()) - DisplayUtil.dp2px(getApplicationContext(), 34);
        GlideUtils.showRoundImage(iv_picture, R.mipmap.placeholder, book.getCover_url(), width, 0.79f, 0.03f);
        tv_title.setText(book.getTitle());
        tv_pages.setText("");
        setToolbarTitle("");

        // Starts the request only after the views are bound, because its callbacks write to
        // `tv_pages` and call `refreshViews`.
        loadData();
    }

    @Override
    public final void setListeners() {
        super.setListeners();

        // The progress circle works as a toggle. A click during a download cancels it; otherwise
        // the click creates the book's directory and starts a background download that reports to
        // `downloadListener`.
        pb_download.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(final View view) {

                // Clicks are ignored until the page list has produced a helper.
                if (downloadHelper == null) {
                    return;
                }

                if (downloadHelper.isDownloading()) {
                    downloadHelper.cancel();
                    refreshViews();
                    return;
                }

                // Uses the same "picture/<id>" path that `loadData` gives each `PicturePageInfo`,
                // so the downloaded files land where the pages look for them.
                FileUtils.createFilesPath(getApplicationContext(), "picture/" + book.getId());
                downloadHelper.startDownloadInThread(downloadListener);
                // Swaps in the stop icon at once instead of waiting for the first progress
                // callback.
                iv_download_background.setImageResource(R.mipmap.btn_downloadstop);
            }
        });

        layout_listen.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(final View view) {
                PictureListenActivity.launch(PictureLoadActivity.this, book.getId(), pageInfos);
            }
        });

        layout_read.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View v) {
                requestPermission();
            }
        });
    }

    /**
     * Opens read mode directly when storage and microphone access are both already granted.
     * Otherwise it asks for both, and the `RxPermissions` request emits true only when every
     * requested permission is granted. A refusal shows a dialog whose positive button opens this
     * app's system settings page. The subscription is handed to `addDisposable`.
     */
    public void requestPermission() {

        // Captured because inside the anonymous classes below, `this` refers to those classes
        // rather than to the activity.
        final PictureLoadActivity this_ = PictureLoadActivity.this;

        RxPermissions rxPermissions = new RxPermissions(this_);
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
            PictureReadActivity.launch(this_, book.getId(), pageInfos);
        } else {
            Disposable disposable = rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                PictureReadActivity.launch(this_, book.getId(), pageInfos);
                            } else {
                                new AlertDialog.Builder(this_)
                                        .setTitle("授权访问")
                                        .setMessage("Lumo绘本馆需要访问麦克风和存储，是否去授权？")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // Builds a "package:<this app's package name>" uri
                                                // so the settings screen opens on this app's
                                                // details.
                                                Uri uri = Uri.fromParts("package", this_.getPackageName(), null);
                                                localIntent.setData(uri);
                                                this_.startActivity(localIntent);
                                            }
                                        }).show();
                            }
                        }
                    });
            addDisposable(disposable);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // network
    ///////////////////////////////////////////////////////////////////////////

    private void loadData() {
        // With no child set, a null child id is sent along with the book id.
        LoginRsp.ChildBean child = App.getInstance().getChild();
        loading = true;

        // Results come back on the main thread because both callbacks touch views.
        Disposable disposable = NetworkApi.getInstance().getPictureBook(book.getId(), child == null ? null : child.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> {
                            loading = false;
                            // A null response or null page list shows "0页" and leaves `pageInfos`
                            // and `downloadHelper` as they were.
                            if (data == null || data.getPages() == null) {
                                tv_pages.setText("0页");
                                refreshViews();
                                return;
                            }

                            this.pictureBook = data;
                            // For example, a response with 12 pages shows "12页" and builds 12 page
                            // infos below.
                            tv_pages.setText(data.getPages().size() + "页");

                            String directoryPath = FileUtils.getFilesPath(getApplicationContext(), "picture/" + book.getId());
                            this.pageInfos = new ArrayList<>(data.getPages().size());
                            for (PictureBook.PagesBean item : data.getPages()) {
                                PicturePageInfo info = new PicturePageInfo(item, directoryPath);
                                pageInfos.add(info);
                            }

                            // The fresh helper is built on the new page list and replaces any
                            // helper restored from saved state.
                            downloadHelper = new PictureDownloadHelper(getApplicationContext(), this.pageInfos);
                            refreshViews();



                        },
                        (e) -> {
                            // Clearing the flag before redrawing lets the download button reappear
                            // after a failed request.
                            loading = false;
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

                            refreshViews();
                        });

        addDisposable(disposable);
    }

    ///////////////////////////////////////////////////////////////////////////
    // activity function
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onPause() {
        super.onPause();

        // A running download stops whenever the screen loses focus and must be started again by
        // the user; `onResume` then redraws with the download icon.
        if (downloadHelper != null) {
            downloadHelper.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshViews();
    }

    ///////////////////////////////////////////////////////////////////////////
    // views
    ///////////////////////////////////////////////////////////////////////////

    private void refreshViews() {

        // The screen takes one of three states. A download at 100% or more with pages known shows
        // listen and read. A request still loading hides the download button. Any other case shows
        // the download button with its progress. The stars are handled separately below.
        int downloadPercent = 0;
        if (downloadHelper != null) {
            downloadPercent = downloadHelper.getDownloadPercent();
        }

        // A percent of 100 is not enough on its own; `pageInfos` must also be non-null, or the
        // download views stay.
        if (downloadPercent >= 100 && pageInfos != null) {
            if (book != null) {
                // Records the book as downloaded on every redraw that finds it complete, including
                // after a restore; `add` only writes to preferences when the id is new.
                PictureLoadManager.getInstance().add(getApplicationContext(), book.getId());
            }
            pb_download.setVisibility(View.GONE);
            iv_download_background.setVisibility(View.GONE);
            layout_listen.setVisibility(View.VISIBLE);
            layout_read.setVisibility(View.VISIBLE);

            // Read stays greyed out and disabled until the boolean under "<book id>_listened" is
            // true, for example "42_listened" for book id 42.
            boolean listenFlag = SharedPreferencesHelper.getBoolean(getApplicationContext(), book.getId() + "_listened", false);

            if(listenFlag) {
                iv_read.setImageResource(R.mipmap.btn_read);
                layout_read.setEnabled(true);
                tv_read.setTextColor(getResources().getColor(R.color.black));
            } else {
                iv_read.setImageResource(R.mipmap.btn_read_grey);
                layout_read.setEnabled(false);
                tv_read.setTextColor(getResources().getColor(R.color.gray));
            }

        } else {

            if(!loading) {
                pb_download.setVisibility(View.VISIBLE);
                iv_download_background.setVisibility(View.VISIBLE);
                // The stop icon shows only while the helper reports an active download; otherwise
                // the download icon shows.
                iv_download_background.setImageResource(downloadHelper != null
                        && downloadHelper.isDownloading() ? R.mipmap.btn_downloadstop : R.mipmap.btn_download);
                pb_download.setProgress(downloadPercent);
            } else {
                pb_download.setVisibility(View.GONE);
                iv_download_background.setVisibility(View.GONE);
            }

            layout_listen.setVisibility(View.GONE);
            layout_read.setVisibility(View.GONE);
        }

        // Rates of 0.001 or less count as unrated and hide the star row; any higher rate is drawn
        // by `GkidUtils.showStars`.
        if (book.getRate() > 0.001f) {
            layout_star.setVisibility(View.VISIBLE);
            GkidUtils.showStars(book.getRate(), iv_star_0, iv_star_1, iv_star_2);
        } else {
            layout_star.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // PictureReadEvent
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PictureReadEvent event) {
        // Only events for this book change its rate and redraw; events for other book ids are
        // ignored.
        if (book.getId().equals(event.book_id)) {
            book.setRate(event.rate);
            refreshViews();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // downloadListener
    ///////////////////////////////////////////////////////////////////////////

    PictureDownloadHelper.DownloadListener downloadListener = new PictureDownloadHelper.DownloadListener() {

        // Lives as long as the single listener instance, so the value carries over from one
        // download to the next.
        int lastProgress = 0;

        @Override
        public void onDownloadSuccess() {
            // Records the id and posts `PictureLoadEvent` on the calling thread, then moves the
            // redraw onto the UI thread.
            Log.i(TAG, "onDownloadSuccess");
            if (book != null) {
                PictureLoadManager.getInstance().add(getApplicationContext(), book.getId());
            }
            EventBus.getDefault().post(new PictureLoadEvent());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshViews();
                }
            });
        }

        @Override
        public void onDownloading(final int progress) {

            // Drops repeated values so only changes are posted to the UI thread. For example,
            // reports of 5, 5, 6 post 5 and then 6. Because `lastProgress` starts at 0, a first
            // report of 0 is also dropped.
            if (progress == lastProgress) {
                return;
            }
            lastProgress = progress;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pb_download.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadFailed(Exception e) {
            // Failure prints the stack trace, shows the message and redraws the download views.
            e.printStackTrace();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the message inside the runnable, which compiles only because `e` is
                    // effectively final.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    refreshViews();
                }
            });
        }
    };
}
