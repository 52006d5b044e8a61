/*
 * Runs a three-step "before class" checklist for one course, identified by course_tut_id. Per-item
 * and overall progress live in CardManager under keys derived from that id: the id itself holds
 * the count of finished steps, and id + "_0" to "_2" hold each step's done flag. Tapping an item
 * records it as done, opens its web page, and a second later rebuilds the list and rating from
 * storage and posts a GuideLessonEvent. A header image shrinks as the app bar collapses.
 */
package com.fenratia.gkid.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.utils.CardManager;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.jakewharton.rxbinding3.view.RxView;
import com.white.progressview.CircleProgressView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class GuideLessonActivity extends BaseActivity implements GuideLessonAdapter.ItemClickCallBack {
    private static final String TAG = "GuideLessonActivity";
    private static final String HOW_CLASS_URL = "https://www.learning.example/app/inner/howclass.html";
    private static final String PET_URL = "https://www.learning.example/app/inner/facepet.html";
    /**
     * The same key carries the id in the launch intent and in saved state, so initData can restore
     * it from either source.
     */
    private static final String KEY_COURSE_TUT_ID = "course_tut_id";

    public String course_tut_id;

    /**
     * Only the course id is put into the intent.
     */
    public static void launch(Context context, String course_tut_id, String course_tut_name) {
        Intent intent = new Intent(context, GuideLessonActivity.class);
        intent.putExtra(KEY_COURSE_TUT_ID, course_tut_id);
        context.startActivity(intent);
    }

    private ImageView iv_back;
    private TextView tv_lesson_title;
    private RatingBar rb_card;
    private CircleProgressView cpv_downloading;
    private GuideLessonAdapter lessonAdapter;
    private RecyclerView rv_lesson;
    private ImageView iv_thumbnail;
    // 背景图片的宽，高，距离顶部的距离(px)
    private int bgImgWidth;
    private int bgImgHeight;
    private int bgImgTopMargin;
    private ImageView iv_title_teacher;

    /**
     * -1 means no scale has been applied yet, so the first offset callback always lays out the
     * image.
     */
    private float lastScale = -1.0f;

    // 加载进度，总任务数= 3,一个完成的话加1
    private void loadSchedule() {
        // Progress is rebuilt from storage on each call, so it reflects visits saved by
        // onItemClick.
        int score = CardManager.getInstance().getStatus(getApplicationContext(), course_tut_id);
        int optionOne = CardManager.getInstance().getStatus(getApplicationContext(), course_tut_id + "_0");
        int optionTwo = CardManager.getInstance().getStatus(getApplicationContext(), course_tut_id + "_1");
        int optionThree = CardManager.getInstance().getStatus(getApplicationContext(), course_tut_id + "_2");
        // A missing count comes back negative and is shown as zero progress.
        if (score < 0) {
            score = 0;
        }
        // The rating is the finished fraction of three steps; for example, a stored count of 2
        // gives 2 / 3 ≈ 0.67.
        rb_card.setRating(score / 3.0f);
        // Item order must match the position keys _0, _1 and _2 and the position switch in
        // onItemClick; a flag of exactly 1 marks the step done.
        List<GuideLessonAdapter.GuideItem> list = new ArrayList<>(3);
        list.add(new GuideLessonAdapter.GuideItem("如何上课", optionOne == 1));
        list.add(new GuideLessonAdapter.GuideItem("Gilly智能助教", optionTwo == 1));
        list.add(new GuideLessonAdapter.GuideItem("邀请有奖", optionThree == 1));
        lessonAdapter.setData(list);
        lessonAdapter.notifyDataSetChanged();
    }

    /**
     * The header image scales linearly from full size down to 65% as the bar collapses. With
     * offset 0 the scale is 1.0 and the size is 260×204dp. With offset -300 of a 300px range, tan
     * = 0.35, so the scale is 0.65, about 169×133dp.
     */
    private void updateImgScale(int offset, int totalScrollRange) {
        // scale = 1.0f - |(0.35f * offset) / totalScrollRange|
        double tan = Math.abs(offset * 0.35f / totalScrollRange);
        float scale = (float) (1 - tan);
        // Repeated callbacks with an unchanged scale skip the relayout.
        if (lastScale != -1.0f && scale == lastScale) {
            return;
        }
        lastScale = scale;
        ViewGroup.LayoutParams params = iv_title_teacher.getLayoutParams();
        int width = (int) (bgImgWidth * scale);
        int height = (int) (bgImgHeight * scale);
        params.width = width;
        params.height = height;
        // New ConstraintLayout params are built from the sized ones, so the top margin and the
        // constraints that centre the image on iv_title are set again on each resize.
        ConstraintLayout.LayoutParams lps = new ConstraintLayout.LayoutParams(params);
        lps.topMargin = bgImgTopMargin;
        lps.topToTop = R.id.iv_title;
        lps.startToStart = R.id.iv_title;
        lps.endToEnd = R.id.iv_title;
        iv_title_teacher.setLayoutParams(lps);
        LogUtil.i(TAG, "updateImgScale() scale =" + scale);
    }

    /**
     * Saved state takes precedence over the intent, so a recreated activity keeps the id it had.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            course_tut_id = savedInstanceState.getString(KEY_COURSE_TUT_ID);
        } else if (getIntent() != null) {
            course_tut_id = getIntent().getStringExtra(KEY_COURSE_TUT_ID);
        }

        // With no id, none of the storage keys can be formed, so the screen closes.
        if (TextUtils.isEmpty(course_tut_id)) {
            LogUtil.e(TAG, "course_tut_id is empty");
            finish();
        }
    }

    @Override
    public void setListeners() {
        addDisposable(RxView.clicks(iv_back).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            finish();
        }));
    }

    @Override
    public void findViews() {
        super.findViews();
        iv_back = findViewById(R.id.iv_back);
        iv_thumbnail = findViewById(R.id.iv_thumbnail);
        tv_lesson_title = findViewById(R.id.tv_lesson_title);
        rb_card = findViewById(R.id.rb_card);
        cpv_downloading = findViewById(R.id.cpv_downloading);
        cpv_downloading.setProgress(0);
        rv_lesson = findViewById(R.id.rv_lesson);
        iv_title_teacher = findViewById(R.id.iv_title_teacher);
        iv_title_teacher.setImageResource(R.mipmap.bg_course_guid);
        tv_lesson_title.setText("课前准备（内含福利）");
        GlideUtils.showSquareRoundImage(iv_thumbnail, R.mipmap.img_afterpurchase_preparation);
        AppBarLayout title = findViewById(R.id.app_bar_layout);
        // verticalOffset runs from 0 when expanded down to minus the total scroll range when
        // collapsed.
        title.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (AppBarLayout appBarLayout, int verticalOffset) -> {
            updateImgScale(verticalOffset, appBarLayout.getTotalScrollRange());
        });
    }

    /**
     * The adapter is created here rather than in findViews, so loadSchedule must come after
     * setAdapter.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessonAdapter = new GuideLessonAdapter();
        lessonAdapter.setClickCallBack(this);
        rv_lesson.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_lesson.setItemAnimator(new DefaultItemAnimator());
        rv_lesson.setAdapter(lessonAdapter);

        loadSchedule();
        // These base sizes feed updateImgScale; they are in pixels for this screen's density.
        bgImgWidth = DisplayUtil.dp2px(this, 260);
        bgImgHeight = DisplayUtil.dp2px(this, 204);
        bgImgTopMargin = DisplayUtil.dp2px(this, 56);
    }

    @Override
    public void onItemClick(int position, GuideLessonAdapter.GuideItem item) {
        // A missing or negative flag counts as unvisited. Only the first visit, when the low bit
        // is clear, marks the item and raises the overall count. That count is read fresh and
        // capped at 3, so a stored 2 becomes 3 and a stored 3 stays 3; none stored (-1) counts as
        // 0. Repeat visits change nothing.
        int total = CardManager.getInstance().getStatus(getApplicationContext(), course_tut_id + "_" + position);
        if (total < 0) {
            total = 0;
        }
        if ((total & 1) == 0) {
            CardManager.getInstance().saveStatus(getApplicationContext(), course_tut_id + "_" + position, 1);
            total = Math.max(0, CardManager.getInstance().getStatus(getApplicationContext(), course_tut_id));
            total = total + 1;
            if (total > 3) {
                // 容错保护
                total = 3;
            }
            CardManager.getInstance().saveStatus(getApplicationContext(), course_tut_id, total);
            item.isDone = true;
            // The one-second delay lets the web page open first. The reload then shows the tick
            // and the new rating, and the event lets other screens refresh.
            addDisposable(Observable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ok -> {
                        loadSchedule();
                        EventBus.getDefault().post(new GuideLessonEvent());
                    }));
        }

        // Each tap opens that step's web page and records its own tracking event, whether or not
        // the step was already done. Positions outside 0 to 2 do nothing.
        switch (position) {
            case 0:
                addClick(EventTrackHelper.EventId.GuideLesson.name());
                WebActivity.launch(this, HOW_CLASS_URL, null);
                break;
            case 1:
                addClick(EventTrackHelper.EventId.GuideGilly.name());
                WebActivity.launch(this, PET_URL, null);
                break;
            case 2:
                addClick(EventTrackHelper.EventId.GuideInvite.name());
                // The invite page URL is built from the host that NetworkApi reports at tap time.
                WebActivity.launch(this, "https://" + NetworkApi.getInstance().getH5Host() + "/app/inner/invite_reward.html?key=bzr", "邀请有奖");
                break;
            default:
                break;
        }
    }

    /**
     * The id is saved only when present, so a restore with no id still goes through initData's
     * empty check.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!TextUtils.isEmpty(course_tut_id)) {
            outState.putString(KEY_COURSE_TUT_ID, course_tut_id);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_prepare_lesson;
    }

}
