/*
 * Shows a child's weekly learning reports in a pull-to-refresh list that loads 40 reports per
 * page. Pulling down reloads page 0. Load-more asks for the page after the last one that returned
 * rows. Each reply is observed on the main thread, handed to WeeklyAdapter, and decides whether
 * the empty view or the list is visible. findViews creates the views and the adapter, and loadData
 * depends on them, so they must exist before the first load in onCreate.
 */
package com.fenratia.gkid.ui.me.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.widget.EmptyView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class WeeklyActivity extends BaseActivity {

    private static String TAG = "WeeklyActivity";

    private static final int pageSize = 40;
    /**
     * Index of the last page that returned at least one report; only a non-empty reply changes it.
     */
    private int pageIndex = 0;

    private XRecyclerView xrv_weekly;
    private EmptyView ev_empty;
    private WeeklyAdapter adapter;

    /**
     * Static wrappers the anonymous loading listener uses to reach loadData and pageIndex.
     */
    public static void loadPageData(WeeklyActivity activity, int pageIndex) {
        activity.loadData(pageIndex);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, WeeklyActivity.class));
    }

    /**
     * Loads one page of weekly reports. With no current child it calls refreshComplete and
     * returns, so a pull gesture's indicator is stopped here.
     */
    private void loadData(int pageIndex) {

        LoginRsp.ChildBean child = NetworkApi.getInstance().getChild();
        if(child == null) {
            xrv_weekly.refreshComplete();
            return;
        }

        // Offset of the page's first report: page 2 gives start 80 with count 40.
        final int start = pageSize * pageIndex;
        int count = pageSize;
        String childId = child.getId();

        Disposable disposable = NetworkApi.getInstance()
                .getWeeklyReports(start, count, childId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(weeklies -> {
                    if (weeklies.size() > 0 ) {
                        // An empty reply leaves pageIndex as it was. So if pages 0 and 1 loaded
                        // and page 2 came back empty, the next load-more asks for page 2 again.
                        this.pageIndex = pageIndex;
                        // Page 0 replaces the adapter's rows; later pages are appended.
                        adapter.addData(weeklies, pageIndex==0);
                        ev_empty.hide();
                        xrv_weekly.setVisibility(View.VISIBLE);
                    } else {
                        // Only an empty first page means there are no reports at all; an empty
                        // later page keeps the rows already listed.
                        if (pageIndex==0) {
                            ev_empty.show();
                            xrv_weekly.setVisibility(View.GONE);
                        } else {
                            ev_empty.hide();
                            xrv_weekly.setVisibility(View.VISIBLE);
                        }
                    }
                    // Stops the refresh or load-more indicator on every reply, and the error path
                    // below does the same.
                    xrv_weekly.refreshComplete();
                }, throwable -> {
                    xrv_weekly.refreshComplete();
                    LogUtil.e(TAG, "loadData()", throwable);
                });

        addDisposable(disposable);
    }

    public static String getTag() {
        return TAG;
    }

    public static int getPageIndex(WeeklyActivity activity) {
        return activity.pageIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("学习周报");

        // loadData uses xrv_weekly, ev_empty and adapter, which only findViews assigns, so they
        // must already be set when this runs.
        loadData(0);
    }

    @Override
    public void setListeners() {
        xrv_weekly.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadPageData(WeeklyActivity.this,0);
            }

            @Override
            public void onLoadMore() {
                Log.i(getTag(),"onLoadMore()");
                // Asks for the page after the last non-empty one.
                loadPageData(WeeklyActivity.this,getPageIndex(WeeklyActivity.this) + 1);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_weekly;
    }

    @Override
    public void findViews() {
        super.findViews();

        ev_empty = findViewById(R.id.ev_empty);
        ev_empty.init(R.mipmap.img_noreport,"暂无报告","完成课程获得课程报告每周生成周报",new EmptyViewListener(this));

        xrv_weekly = findViewById(R.id.xrv_weekly);
        xrv_weekly.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WeeklyAdapter();
        xrv_weekly.setAdapter(adapter);
        xrv_weekly.addItemDecoration(new ScheduleItemDecoration());

        xrv_weekly.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        xrv_weekly.setRefreshProgressStyle(22);
        xrv_weekly.setLoadingMoreProgressStyle(22);

        setCollapseToolbarBack(true);
    }

    public class ScheduleItemDecoration extends RecyclerView.ItemDecoration {
        private ScheduleItemDecoration() {}

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

            // Items get 17dp, converted to pixels, on the left and right, and half of that,
            // rounded down, on the top and bottom. With 51 px the top and bottom are 25 px each,
            // so neighbouring items sit 50 px apart.
            int inset = DisplayUtil.dp2px(WeeklyActivity.this.getApplicationContext(), 17.0F);
            int insetH = inset/2;

            outRect.set(inset, insetH, inset, insetH);
        }
    }

}
