/*
 * Lists the current child's growing-star history page by page in a pull-to-refresh XRecyclerView
 * backed by StarListAdapter. Refresh requests page 1 and replaces the list; load-more requests the
 * page after the last one that returned rows and appends to it. Each page comes from
 * NetworkApi.getGillyStarHistory and is handled on the main thread, and every outcome ends the
 * refresh indicator.
 */
package com.fenratia.gkid.ui.me.gilly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.GillyStarHistory;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.LogUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class GrowingStarListActivity extends BaseActivity {
    private static final String TAG = "GroupStarActivity";

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_empty;
    private XRecyclerView rv_list;

    private StarListAdapter adapter;
    /**
     * Number of rows asked for in each page request.
     */
    private static final int pageSize = 40;
    /**
     * Last page that returned rows; it starts at 1 and moves only when a non-empty page arrives,
     * so a load-more after an empty or failed page retries the same page number. For example,
     * after pages 1 and 2 a load-more asks for 3; if page 3 is empty the field stays at 2.
     */
    private int pageIndex = 1;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, GrowingStarListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_growing_star_list;
    }

    @Override
    public void findViews() {
        super.findViews();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_empty = findViewById(R.id.tv_empty);
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        rv_list.setRefreshProgressStyle(22);
        rv_list.setLoadingMoreProgressStyle(22);
        rv_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }
            @Override
            public void onLoadMore() {
                loadData(pageIndex + 1);
            }
        });

        // The adapter is created once here; loadData feeds it through addData.
        adapter = new StarListAdapter();
        rv_list.setAdapter(adapter);
    }

    @Override
    public void setToolbarTitle(String title) {
        tv_title.setText(title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("使用明细");
        // Initial load of the first page, which also decides whether the list or the empty view is
        // shown.
        loadData(1);
    }

    @Override
    public void setListeners() {
        addDisposable(RxView.clicks(iv_back).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit v) throws Exception {
                GrowingStarListActivity.this.finish();
            }
        }));
    }

    private void loadData(int pageIndex) {
        LogUtil.d(TAG, "loadData() called with: pageIndex = [" + pageIndex + "]");
        // With no child there is nothing to fetch, but the indicator must still be stopped or the
        // pull-to-refresh spinner would stay up.
        if(NetworkApi.getInstance().getChild() == null) {
            rv_list.refreshComplete();
            return;
        }

        addDisposable(NetworkApi.getInstance().getGillyStarHistory(pageIndex, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GillyStarHistory>>() {
                    // A later page with no rows leaves the list, its visibility and pageIndex
                    // unchanged.
                    @Override
                    public void accept(List<GillyStarHistory> list) throws Exception {
                    // 更新UI

                        if (list.size() > 0) {
                            rv_list.setVisibility(View.VISIBLE);
                            tv_empty.setVisibility(View.GONE);

                            // The parameter shadows the field, so the qualified name is needed to
                            // record the page. Page 1 passes clearFirst as true, so a refresh
                            // replaces the old rows.
                            GrowingStarListActivity.this.pageIndex = pageIndex;
                            adapter.addData(list, pageIndex == 1);
                        } else {
                            if (pageIndex == 1) { // 第一页就没有数据, 则显示空
                                rv_list.setVisibility(View.GONE);
                                tv_empty.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs after either branch, so the indicator stops whether or not rows
                        // came back.
                        rv_list.refreshComplete();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // error handle
                        LogUtil.e(TAG, throwable);

                        // Errors only log and stop the indicator; the rows on screen and pageIndex
                        // stay as they were.
                        rv_list.refreshComplete();
                    }
                })
        );
    }
}
