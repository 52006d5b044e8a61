/*
 * Shows every moment as a vertical pager of pages. Once the view is created, it requests page 0 of
 * the all-moments list at 200 items per page. On the main thread it hands the moment list to a
 * VerticalViewPagerAdapter built with VideoType.ALL. Pull-to-refresh reloads page 0, while
 * load-more is switched off in setListeners. The hosting activity supplies the course ids through
 * setInitData, and hiding the fragment is forwarded to the adapter's switchDisplay.
 */
package com.fenratia.gkid.ui.course.moments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.moments.MomentsInfoRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.widget.VerticalViewPager2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AllMomentsFragment extends BaseFragment {
    public static final String TAG = "AllMomentsFragment";

    private String general_course_id;
    private String user_course_id;

    private SmartRefreshLayout srl_page;
    private VerticalViewPager2 vvpBackPlay;
    private VerticalViewPagerAdapter pagerAdapter;

    /**
     * Page counter for load-more; the prefix increment in onLoadMore makes the first load-more
     * request page 1.
     */
    private int index = 0;
    /**
     * Page size sent with every request.
     */
    private int size = 200;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_all_moments;
    }

    @Override
    public void findViews(View view) {
        super.findViews(view);
        srl_page = view.findViewById(R.id.srl_page);
        vvpBackPlay = view.findViewById(R.id.vvp_back_play);
        // Built with the child fragment manager, so the pager's page fragments belong to this
        // fragment.
        pagerAdapter = new VerticalViewPagerAdapter(getChildFragmentManager(), VideoType.ALL);
        // Keeps up to 10 pages on each side of the current one alive off screen.
        vvpBackPlay.setOffscreenPageLimit(10);
        vvpBackPlay.setAdapter(pagerAdapter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListeners() {
        // Both load-more switches are off, so only pull-to-refresh reaches the listener below.
        srl_page.setEnableAutoLoadMore(false);
        srl_page.setEnableLoadMore(false);
        srl_page.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoments(++index);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMoments(0);
            }
        });
    }

    private void loadMoments(int page) {
        LogUtil.i(TAG, "loadAllMoments()");
        addDisposable(NetworkApi.getInstance()
                .momentsAll(page, size)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((MomentsInfoRsp rsp) -> {
                    // Stops the refresh indicator on every response, before any check, so a failed
                    // or empty result does not leave it spinning.
                    srl_page.finishRefresh();
                    if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {
                        // A zero total count leaves the pager as it was.
                        if (rsp.getData().getTotal_count() > 0) {
                            // user_course_id is read only when a response arrives, so setInitData
                            // must run before then.
                            pagerAdapter.setUser_course_id(user_course_id);
                            // The flag is true only for page 0, e.g. refresh passes true and a
                            // load-more of page 1 passes false.
                            pagerAdapter.setUrlList(rsp.getData().getMoment_list(), page == 0);
                        }
                    }
                }, new AllMomentsErrorHandler(this)));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter gets true while the fragment is visible and false once it is hidden.
        pagerAdapter.switchDisplay(!hidden);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadMoments(0);
    }


    public void setInitData(String generalCourseId, String userCourseId) {
        this.general_course_id = generalCourseId;
        this.user_course_id = userCourseId;
    }

}
