/*
 * Shows the current course's moments in a vertical pager of pages. It requests them by
 * general_course_id at 200 items per page and passes each successful, non-empty list through
 * MomentFilter.FILTER. It then hands the list to an adapter built with VideoType.CLASS. The course
 * ids arrive through setInitData from the hosting activity. The first load runs in onViewCreated
 * and later ones come only from pull-to-refresh. Any response that fails the checks shows the
 * server message in a toast.
 */
package com.fenratia.gkid.ui.course.moments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.moments.MomentsInfoRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.IterableUtil;
import com.fenratia.gkid.widget.VerticalViewPager2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CurrentMomentsFragment extends BaseFragment {
    public static final String TAG = "CurrentMomentsFragment";

    private String general_course_id;
    private String user_course_id;

    private SmartRefreshLayout srl_page;
    private VerticalViewPager2 vvpBackPlay;
    private VerticalViewPagerAdapter pagerAdapter;

    /**
     * Load-more page counter; pre-incremented, so the first load-more asks for page 1.
     */
    private int index = 0;
    private int size = 200;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_current_moments;
    }

    @Override
    public void findViews(View view) {
        super.findViews(view);
        srl_page = view.findViewById(R.id.srl_page);
        vvpBackPlay = view.findViewById(R.id.vvp_back_play);
        pagerAdapter = new VerticalViewPagerAdapter(getChildFragmentManager(), VideoType.CLASS);
        // Keeps up to 10 neighbouring pages alive on each side of the current one.
        vvpBackPlay.setOffscreenPageLimit(10);
        vvpBackPlay.setAdapter(pagerAdapter);
        // All three callbacks are empty, so page changes trigger nothing here.
        vvpBackPlay.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListeners() {
        // Load-more is disabled, leaving refresh as the only trigger besides the first load in
        // onViewCreated.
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
        // general_course_id is sent in the request, so setInitData has to be called before the
        // first load.
        Log.i(TAG, "loadMoments() " + general_course_id);
        addDisposable(NetworkApi.getInstance()
                .momentsInfo(general_course_id, page, size)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((MomentsInfoRsp rsp) -> {
                    // Ends the refresh animation whatever the response holds.
                    srl_page.finishRefresh();
                    if (rsp != null && rsp.isSuccess() && rsp.getData() != null
                            && rsp.getData().getTotal_count() > 0) {
                        // The return value is not kept, so the adapter receives the same list
                        // object that was passed to the filter.
                        IterableUtil.filter(rsp.getData().getMoment_list(), MomentFilter.FILTER);
                        pagerAdapter.setUser_course_id(user_course_id);
                        // The second argument is true only when page 0 was requested.
                        pagerAdapter.setUrlList(rsp.getData().getMoment_list(), page == 0);
                    } else {
                        // Reached by failed responses and also by successful ones whose total
                        // count is zero.
                        Toast.makeText(getContext(), rsp.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }, new CurrentMomentsErrorHandler(this)));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes true while visible and false when hidden, so the adapter can react to tab
        // visibility.
        pagerAdapter.switchDisplay(!hidden);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadMoments(0);
    }

    /**
     * Only stores the ids; they take effect on the next loadMoments call.
     */
    public void setInitData(String generalCourseId, String userCourseId) {
        this.general_course_id = generalCourseId;
        this.user_course_id = userCourseId;
    }

}
