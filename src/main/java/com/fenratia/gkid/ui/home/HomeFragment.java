/*
 * Shows the home screen: a vertical list of courses with a rotating banner as its header row, plus
 * a button that opens a guide web page. Banners and courses load in two independent requests whose
 * results are applied on the main thread. After a 500 ms delay, each result sets its own loaded
 * flag and calls presentShowcaseView, which goes on only once both flags are set. The banner
 * header is attached when banners arrive, and onResume and onPause start and stop its rotation. A
 * two-step guide overlay, remembered in preferences under "caseShowed", highlights a course row
 * and the lesson tab, and event-bus coupon and purchase events become simulated course clicks.
 */
package com.fenratia.gkid.ui.home;

import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.BannerRsp;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.coupon.CouponEvent;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.EventTrackHelper.EventId;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.fenratia.gkid.utils.StatusBarUtil;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseTooltip;

public class HomeFragment extends BaseFragment {

    public static final String TAG = "HomeFragment";

    /**
     * Page opened by the iv_table button.
     */
    public static final String ZHINAN_URL = "https://www.kids-learning.example/app/inner/guide.html";

    /**
     * Sequence id passed to MaterialShowcaseSequence.
     */
    private static final String SHOWCASE_ID = "HomeFragment";

    private ConvenientBanner<BannerRsp.Banner> cb_banner;

    private ImageView iv_table;

    private RecyclerView rv_home;

    private HomeAdapter homeAdapter;

    private BannerRsp bannerRsp;

    private CourseListRsp courseListRsp;

    /**
     * Inflated once in findViews but kept off the adapter until banners load, so the list has no
     * header row before then.
     */
    private View headerView;

    /**
     * Read from preferences in initData and set true just before the guide is built, so later
     * calls return early.
     */
    private boolean caseShowed;

    /**
     * Each flag is set only by the delayed runnable after its own load succeeds; a failed load
     * only logs, so its flag stays false and this instance never shows the guide.
     */
    boolean bannerLoaded = false;
    boolean courseLoaded = false;

    @Override
    public final boolean busRegister() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The default of false means the guide is offered when no value has been saved yet.
        caseShowed = SharedPreferencesHelper.getBoolean(getContext(), "caseShowed", false);
    }

    @Override
    public final void findViews(View view) {
        super.findViews(view);
        this.actionBar.setTitle(R.string.title_gkids);

        this.iv_table = view.findViewById(R.id.iv_table);

        // Inflated with a null parent because the RecyclerView hosts it later as the adapter's
        // header row.
        this.headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head_home_banner, null);
        cb_banner = this.headerView.findViewById(R.id.cb_banner);

        this.rv_home = view.findViewById(R.id.rv_home);
        this.rv_home.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        this.rv_home.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with no header and no courses; loadData fills in both.
        this.homeAdapter = new HomeAdapter();
        rv_home.setAdapter(homeAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public final void setListeners() {
        // throttleFirst passes the first tap in each one-second window and drops the rest, so a
        // double tap opens only one page.
        this.addDisposable(RxView.clicks(this.iv_table).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            WebActivity.launch(getActivity(), ZHINAN_URL, getString(R.string.title_gkids_zhidian));
        }));

        // Handles both real taps and performItemClick calls; the position argument is not used
        // here.
        this.homeAdapter.setOnItemClickListener((position, course) -> {
            // Trial courses are tracked as PayExperience and every other type as PayClass.
            EventId eventId = "trial-reading".equals(course.getType()) ? EventId.PayExperience : EventId.PayClass;
            EventTrackHelper.getInstance().addClick(eventId.name());

            // The newer purchase page (levels, plans, gift, group buy). The older PurchaseActivity
            // stays reachable from web pages through the H5 "jump" action.
            HomePurchaseActivity.launch(getActivity(), course.getDetail_url(), course.getName(), course.getType(), course);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        switchBannerStatus(true);
        // Tries the guide again on each resume; its own checks decide whether anything is shown.
        presentShowcaseView();
    }

    @Override
    public void onPause() {
        super.onPause();
        switchBannerStatus(false);
    }

    /**
     * Starts rotation when power is true and the banner is stopped, and stops it when power is
     * false and it is running. Otherwise it does nothing, so repeated resume or pause calls change
     * nothing.
     */
    private void switchBannerStatus(boolean power) {
        View headerView = this.homeAdapter == null ? null : this.homeAdapter.headerView;

        // The banner is cb_banner inside the header row, which is set once banners have loaded.
        if (headerView != null) {
            ConvenientBanner banner = cb_banner;

            if (!banner.isTurning() && power) {
                banner.startTurning();
            } else if (banner.isTurning() && !power) {
                banner.stopTurning();
            }
        }
    }

    private void loadData() {
        this.addDisposable(NetworkApi.getInstance().getBanner().observeOn(AndroidSchedulers.mainThread()).subscribe(bannerRsp -> {
            this.bannerRsp = bannerRsp;

            // The header is attached only on the first banner response; notifyItemInserted(0)
            // pushes any course rows already shown down by one.
            if (this.homeAdapter.headerView == null) {
                this.homeAdapter.headerView = this.headerView;
                this.homeAdapter.notifyItemInserted(0);
                // Courses loaded first keep their row at the top; show the header above them.
                this.rv_home.scrollToPosition(0);
            }

            // Each banner page inflates item_home_banner and is bound by BannerHolder.
            this.cb_banner.setPages(new CBViewHolderCreator() {
                @Override
                public BannerHolder createHolder(View itemView) {
                    return new BannerHolder(itemView);
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_home_banner;
                }
            }, bannerRsp.getBanners());

            cb_banner.setOnItemClickListener(position -> {
                // Banner taps map to consecutive EventId constants, starting at ClickBanner1 and
                // capped two past it. Positions 0, 1 and 2 give ClickBanner1 and the next two
                // constants, and position 5 also gives the third.
                int eventPosition = EventId.ClickBanner1.ordinal() + Math.min(2, position);

                EventTrackHelper.getInstance().addClick(EventId.values()[eventPosition].name());

                // Reads the field holding the latest response, which matches the pages just set.
                BannerRsp.Banner banner = this.bannerRsp.getBanners().get(position);
                WebActivity.launch(getActivity(), banner.getUrl(), banner.getTitle());
            });
            // Rotates every 3000 ms.
            cb_banner.startTurning(3000);
            // Marks banners as loaded only after 500 ms and then tries the guide, which also waits
            // for courseLoaded.
            cb_banner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bannerLoaded = true;
                    presentShowcaseView();
                }
            }, 500);
        }, throwable -> {
            LogManager.e(TAG, "getBanner() " + throwable.toString());
        }));

        this.addDisposable(NetworkApi.getInstance().getCourseList().observeOn(AndroidSchedulers.mainThread()).subscribe(courseListRsp -> {
            this.courseListRsp = courseListRsp;

            HomeAdapter adapter = this.homeAdapter;
            List<CourseListRsp.AvailableCourseBean> courses = courseListRsp.getAvailable_course();
            // The list is refilled in place rather than replaced, because the adapter reads its
            // own courses field.
            adapter.courses.clear();
            adapter.courses.addAll(courses);
            adapter.notifyDataSetChanged();

            rv_home.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable can run after the activity is gone or finishing; in
                    // that case it skips both the flag and the guide.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    courseLoaded = true;
                    presentShowcaseView();
                }
            }, 500);
        }, throwable -> {
            LogManager.e(TAG, "getCourseList() " + throwable.toString());
        }));
    }

    public int dp2px(float dp) {
        return DisplayUtil.dp2px(getContext(), dp);
    }

    /**
     * Called from both delayed runnables and from onResume. Setting caseShowed before building the
     * sequence keeps the guide from starting twice.
     */
    public synchronized void presentShowcaseView() {
        // Returns until both loads have finished their delayed step, so the header row is in
        // place before a course row is targeted.
        if (!bannerLoaded || !courseLoaded) {
            return;
        }

        if (getActivity() == null || caseShowed) {
            return;
        }

        // With the list at the top, child 0 is the banner header, so child 1 is the first course
        // row that step one highlights.
        if (rv_home == null || rv_home.getChildCount() < 2 || rv_home.getChildAt(1) == null) {
            return;
        }

        // Casts the host to MainActivity; the guide is skipped while home is not the showing
        // screen.
        if (!((MainActivity) getActivity()).isHomeShowing()) {
            return;
        }

        // Saved before the sequence is built, so the guide is not offered again even if the later
        // checks return early.
        caseShowed = true;
        SharedPreferencesHelper.saveBoolean(getContext(), "caseShowed", true);

        // This status bar offset is added to the 25 dp value passed to setGravity in both steps.
        int offset = StatusBarUtil.getStatusBarOffsetPx(getContext());

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), SHOWCASE_ID);
        ImageView textView = new ImageView(getContext());
        textView.setImageResource(R.mipmap.text_a);

        ShowcaseTooltip showcaseTooltip = ShowcaseTooltip.build(getActivity())
                .customView(textView);

        // Corner radius in px for the course-row highlight; the tab step uses 5 dp.
        float h = dp2px(12);
        // Step one highlights the second list child, a course row, with the text_a image as its
        // tooltip.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .renderOverNavigationBar()
                .setTitleText(getString(R.string.title_gkids))
                .setGravity(48, dp2px(4), offset + dp2px(25), 0, 0)
                .setTarget(rv_home.getChildAt(1))
                .setTooltipMargin(dp2px(5))
                .setToolTip(showcaseTooltip)
                .withRectangleShape()
                .setRxRy(h, h)
                .setShapePadding(0)
                .setDismissOnTouch(true)
                .setTargetTouchable(true)
                .setDismissOnTargetTouch(true)
                .setMaskColours(new int[] {getResources().getColor(R.color.blue_start), getResources().getColor(R.color.blue_end)})
                .build());

        ImageView textView1 = new ImageView(getContext());
        textView1.setImageResource(R.mipmap.text_b);

        // The tab tooltip passes an 80 dp left value in its Rect, unlike step one.
        ShowcaseTooltip showcaseTooltip1 = ShowcaseTooltip.build(getActivity())
                .customView(textView1, new Rect(dp2px(80), 0, 0, 0));

        float hb = dp2px(5);
        // Step two highlights the lesson tab, looked up in the host activity rather than in this
        // fragment's view.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .renderOverNavigationBar()
                .setTitleText(getString(R.string.title_gkids))
                .setGravity(48, dp2px(4), offset + dp2px(25), 0, 0)
                .setTarget(getActivity().findViewById(R.id.navigation_lesson))
                .setTooltipMargin(dp2px(5))
                .setToolTip(showcaseTooltip1)
                .withRectangleShape()
                .setRxRy(hb, hb)
                .setShapePadding(0)
                .setDismissOnTouch(true)
                .setTargetTouchable(true)
                .setDismissOnTargetTouch(true)
                .setMaskColours(new int[] {getResources().getColor(R.color.blue_start), getResources().getColor(R.color.blue_end)})
                .build());

        if (getActivity() == null) {
            return;
        }

        if (!((MainActivity) getActivity()).isHomeShowing()) {
            return;
        }

        // Both steps are set to dismiss on any touch, including a touch on the target.
        sequence.start();
    }

    /**
     * Opens the first course matching the coupon's course type through the adapter's listener, so
     * it goes through the same tracking and purchase launch as a tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CouponEvent coupon) {
        this.homeAdapter.performItemClick(coupon.coupon);
    }

    /**
     * Opens the first trial or non-trial course, as isTrial selects, through the same listener
     * path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PurchaseEvent purchaseEvent) {
        this.homeAdapter.performItemClick(purchaseEvent.isTrial);
    }

    /**
     * Binds one banner page: initView finds the image view once, and each updateUI call loads the
     * banner image rounded into it.
     */
    public class BannerHolder extends Holder<BannerRsp.Banner> {

        private ImageView iv_banner;

        public BannerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void initView(View itemView) {
            this.iv_banner = itemView.findViewById(R.id.iv_banner);
        }

        @Override
        public void updateUI(BannerRsp.Banner data) {
            // An IllegalArgumentException from image loading is logged, and the page keeps its
            // previous image.
            try {
                if (this.iv_banner.getContext() != null) {
                    GlideUtils.showRoundImage(this.iv_banner, data.getImg());
                } else {
                    LogManager.e(TAG, "Context is empty");
                }
            } catch (IllegalArgumentException e) {
                LogManager.e(TAG, "Banner updateUI() " + e.toString());
            }
        }
    }
}
