/*
 * Shows a paged grid of teacher course videos for the current child, with a header that shows
 * whether the videos are unlocked. findViews wires the views, setListeners creates the adapter and
 * starts the first load, and loadData fetches 10 courses from an offset. Offset 0 replaces the
 * list and redraws the header; any other offset appends. Clicking an unlocked course requests a
 * presigned URL for its video and passes the result on for playback, while a locked one only shows
 * a toast. Login and payment events reload from offset 0, so eligibility is fetched again.
 */
package com.fenratia.gkid.ui.picture.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.presign.PresignVideoUrlReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.TeacherCourseRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.ui.home.PayEvent;
import com.fenratia.gkid.ui.home.PurchaseEvent;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.fenratia.gkid.widget.NetworkAbnormalView;
import com.fenratia.gkid.widget.SpacesItemDecoration;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends BaseFragment implements VideoListAdapter.ItemClickCallBack {

    public static final String TAG = "VideoListFragment";

    private XRecyclerView xRecyclerView;
    private NetworkAbnormalView nav_abnormal;

    private VideoListAdapter listAdapter;
    private View headerView;
    private ImageView iv_close;
    private TextView tv_lock;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_list;
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public void findViews(View rootView) {
        super.findViews(rootView);
        xRecyclerView = rootView.findViewById(R.id.xRecyclerView);
        // Two columns, matching the column count passed to the spacing decoration, with gaps of 4%
        // of the screen width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        xRecyclerView.setLayoutManager(layoutManager);
        int space = DisplayUtil.getWidthByScreen(getContext(), 0.04f);
        xRecyclerView.addItemDecoration(new SpacesItemDecoration(space, 2, 2));
        xRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(22);

        // Cleared so that refreshHeadView inflates and attaches a new header to this recycler
        // instead of reusing one from an earlier view.
        headerView = null;
        iv_close = null;
        tv_lock = null;
        nav_abnormal = rootView.findViewById(R.id.nav_abnormal);
        // Retry restarts from offset 0, the same as pull-to-refresh.
        nav_abnormal.setRetry(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                loadData(0);
            }
        });
    }

    @Override
    public void setListeners() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(0);
            }

            @Override
            public void onLoadMore() {
                // The item count is the next offset. With 20 courses shown, the next request asks
                // for 10 starting at 20.
                loadData(listAdapter.getItemCount());
            }
        });

        // loadData uses this adapter, so it must be set before the first load below. findViews
        // must also have run, because loadData uses the recycler and the abnormal view.
        listAdapter = new VideoListAdapter();
        listAdapter.setClickCallBack(this);
        xRecyclerView.setAdapter(listAdapter);
        loadData(0);
    }

    private void loadData(final int startPosition) {
        // The full-screen loading state only covers an empty grid. When items are present, only
        // the recycler's own refresh or load-more indicator shows progress.
        if(listAdapter.getItemCount() == 0) {
            nav_abnormal.startLoading();
        }
        LoginRsp.ChildBean child = NetworkApi.getInstance().getChild();
        // With no child, the request goes out with a null student id.
        String studentId = child == null ? null : child.getId();
        Disposable disposable = NetworkApi.getInstance()
                .getTeacherCourse(studentId, startPosition, 10)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    nav_abnormal.hide();
                    // Offset 0 means a fresh load, so the list is replaced and the header is
                    // redrawn from the new eligibility. Later pages only append and end the
                    // load-more indicator.
                    if (startPosition == 0) {
                        listAdapter.setCourseRsp(rsp);
                        xRecyclerView.refreshComplete();
                        //根据接口返回的解锁状态刷新头部
                        refreshHeadView(rsp.isEligible());
                    } else {
                        listAdapter.addCourseRsp(rsp);
                        xRecyclerView.loadMoreComplete();
                    }
                    // Neither adapter setter notifies, so this full notify is what redraws the
                    // grid.
                    listAdapter.notifyDataSetChanged();
                }, e -> {
                    // The error view replaces the grid only when nothing is shown. Otherwise the
                    // existing items stay, and only the toast reports the failure.
                    if(listAdapter.getItemCount() == 0) {
                        nav_abnormal.showAbnormal(e.getCause());
                    }
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    // Both indicators are ended because the failed call may have come from either
                    // a refresh or a load-more.
                    xRecyclerView.refreshComplete();
                    xRecyclerView.loadMoreComplete();
                });

        addDisposable(disposable);
    }


    @Override
    public void onItemClick(int position, TeacherCourseRsp.CourseListBean bean, TeacherCourseRsp courseRsp) {
        // The click is recorded before the lock check, so taps on locked courses are counted too.
        addClick(EventTrackHelper.EventId.ClickTeacherCourse.name());
        // Eligibility comes from the whole response, so one flag locks or unlocks every course.
        if (!courseRsp.isEligible()) {
            Toast.makeText(getContext(), "视频未解锁", Toast.LENGTH_LONG).show();
        } else {
            loadVideoUrlAndLaunch(bean.getTitle(), bean.getVideo_key(), bean.getVideo_bucket());
        }
    }

    private void loadVideoUrlAndLaunch(String title, String videoKey, String videoBucket) {
        // Builds a one-item presign request that names the video's bucket and key, with PUT as the
        // method and an octet-stream content type.
        PresignVideoUrlReq.ItemsBean i = new PresignVideoUrlReq.ItemsBean();
        i.setBucket(videoBucket);
        i.setContenttype("application/octet-stream");
        i.setHttp_method("PUT");
        i.setFilename(videoKey);
        PresignVideoUrlReq req = new PresignVideoUrlReq();
        List<PresignVideoUrlReq.ItemsBean> items = new ArrayList<>(1);
        items.add(i);
        req.setItems(items);
        // observeOn comes before map, so PresignUrlMapper (built with the video key) and the
        // launch consumer both run on the main thread. Failures go to the shared
        // PresignErrorConsumer.
        Disposable disposable = NetworkApi.getInstance().presignVideoUrls(req)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new PresignUrlMapper(videoKey))
                .subscribe(new VideoLaunchConsumer(this, title),
                        PresignErrorConsumer.INSTANCE);
        addDisposable(disposable);
    }

    private void refreshHeadView(boolean eligible) {
        // The header is inflated and added once per view. Later calls only change its size,
        // visibility and contents.
        if (headerView == null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_picture_video_header, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            xRecyclerView.addHeaderView(headerView);
            iv_close = headerView.findViewById(R.id.iv_close);
            // Closing stores a per-user flag keyed by gkidno, then redraws as eligible, so the
            // stored false is read back and the header collapses. If the user lookup throws,
            // nothing is stored, and the redraw shows the header again.
            iv_close.setOnClickListener(v -> {
                try {
                    int gkidno = NetworkApi.getInstance().getLoginRsp().getUser().getGkidno();
                    SharedPreferencesHelper.saveBoolean(getContext(), "showHeadView_" + gkidno, false);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
                refreshHeadView(true);
            });
            tv_lock = headerView.findViewById(R.id.tv_lock);
        }
        // The header is hidden only when the videos are unlocked, the user is logged in and that
        // user has closed it. A locked state always shows it with the purchase prompt, and any
        // error while reading the user also keeps it shown.
        boolean showHeadView = true;
        if(eligible && NetworkApi.getInstance().isLogin()) {
            try {
                int gkidno = NetworkApi.getInstance().getLoginRsp().getUser().getGkidno();
                showHeadView = SharedPreferencesHelper.getBoolean(getContext(), "showHeadView_" + gkidno, true);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
        if(!showHeadView) {
            // Besides being set to GONE, the header's height is forced to 0 so its row takes no
            // space. -1 is MATCH_PARENT.
            headerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            if(layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(-1, 0);
            }
            layoutParams.height = 0;
            headerView.setLayoutParams(layoutParams);

        } else {
            // Restores the WRAP_CONTENT (-2) height to undo an earlier collapse, since the same
            // header instance is reused.
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            if(layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(-1, -2);
            }
            layoutParams.height = -2;
            headerView.setLayoutParams(layoutParams);
            headerView.setVisibility(View.VISIBLE);
            // Locked state: no close button, an enabled call to purchase, and a tap anywhere on
            // the header opens the purchase flow.
            if (!eligible) {
                iv_close.setVisibility(View.GONE);
                tv_lock.setEnabled(true);
                tv_lock.setText("购课解锁!");
                tv_lock.setTextColor(getResources().getColor(R.color.blue));
                headerView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The videos come with the regular reading course, not the trial.
                        EventBus.getDefault().post(new PurchaseEvent(false));
                    }
                });
            } else {
                // Unlocked state: the header can be closed, and tapping it does nothing because
                // the purchase listener set in the locked branch is removed.
                iv_close.setVisibility(View.VISIBLE);
                tv_lock.setEnabled(false);
                tv_lock.setText("已解锁");
                tv_lock.setTextColor(getResources().getColor(R.color.text_gray));
                headerView.setOnClickListener(null);
            }
        }
    }

    /**
     * After a login the student and eligibility may differ, so the list reloads from the start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        loadData(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PayEvent event) {
        // A payment can unlock the videos, so the list reloads to fetch the new eligibility, which
        // updates the header and the play icons.
        loadData(0);
    }


    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
