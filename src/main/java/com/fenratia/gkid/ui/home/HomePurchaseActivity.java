/*
 * Runs a course purchase screen: it loads the course's menu from the network and shows a collapsed
 * bottom bar, and a tap there slides up a dialog where the user picks a level, then a plan, and
 * then goes to payment. The activity fields carry the state between steps. smartCourseRsp from
 * loadData feeds showShrinkBottomBar and showLevelDialog, and the two adapters hold the selected
 * level and plan. letterSelected, letterExpired and countDownDisposable drive the optional
 * alphabet-course gift that refreshLetter draws. Every bottom-bar and dialog switch reuses the
 * same views, toggling their visibility and adding click subscriptions on ll_purchase.
 */
package com.fenratia.gkid.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.utils.JsonUtils;
import app.purchase.home.view.listener.LabelClickListener;
import app.purchase.home.view.listener.CountdownMapper;
import app.purchase.home.view.listener.LoginPurchaseClickListener;
import app.purchase.home.view.listener.GiftClickListener;

import com.fenratia.gkid.Constants;
import com.fenratia.gkid.R;
import com.fenratia.gkid.eventtrack.GroupBuyEvent;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.network.gkid.QueryGroupBuyPlanRsp;
import com.fenratia.gkid.network.gkid.SmartCourseReq;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.ui.login.LoginPhoneActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives clicks from both lists: the level adapter calls the LevelsBean overload of onItemClick
 * and the plan adapter calls the PlansBean overload.
 */
public class HomePurchaseActivity
        extends WebActivity
        implements LevelAdapter.ItemClickCallBack, LevelPlanAdapter.ItemClickCallBack {

    private static final String TAG = "HomePurchaseActivity";
    public static final int DEFAULT_INDEX = 0;

    private View view_background;
    /**
     * The last fade-out started by hideBackground. showBackground ends it early, so its end
     * listener has already hidden the view before a fade-in starts.
     */
    private ObjectAnimator backgroundFadeOut;
    /**
     * A white layer made visible whenever the level dialog opens, and set gone again in
     * hideBackground.
     */
    private View view_background_white;

    private ConstraintLayout cl_purchase;

    /**
     * The sliding dialog. purchasePopup and purchaseHide move it by translationY, and its empty
     * click listener keeps taps on it from reaching view_background, whose click dismisses it.
     */
    private ConstraintLayout cl_dialog;

    private ImageView      iv_dialog_back;
    private ConstraintLayout cl_dialog_container;

    private ConstraintLayout cl_group_buy;
    private LinearLayout     ll_group_buy_left;
    private LinearLayout     ll_group_buy_right;
    private TextView         tv_single_price;
    private TextView         tv_group_buy_price;

    private ConstraintLayout cl_gift;
    private ImageView        iv_coin;

    private ConstraintLayout cl_bottom_bar_container;
    private TextView         tv_description;
    private LinearLayout     ll_purchase;
    private TextView         tv_label;
    private TextView         tv_label_note;
    private TextView         tv_price;

    private TextView   tv_dialog_title;
    private TextView   tv_dialog_recommend;
    private TextView   tv_dialog_desc;
    private RecyclerView rv_levels;
    private LevelAdapter levelAdapter;

    private ConstraintLayout cl_plan;

    private TextView         tv_plan_title;
    private TextView         tv_plan_time;
    private RecyclerView     rv_plans;
    private LevelPlanAdapter planAdapter;

    private View             divider_letter;
    private ConstraintLayout cl_letter;
    private ImageView        iv_letter_check;
    private TextView         tv_letter_name;
    private TextView         tv_letter_duration;
    private TextView         tv_letter_desc;
    private TextView         tv_letter_remain;
    private TextView         tv_letter_deco;

    private TextView tv_message;
    /**
     * Whether the alphabet-course gift is ticked. It starts true and is passed to HomePayActivity,
     * and refreshLetter forces it to false when the level has no alphabet course or the offer is
     * disabled or past due.
     */
    private boolean  letterSelected = true;

    /**
     * Due time of the selected level's alphabet course in epoch milliseconds. At 0 the current
     * time is always past it, so refreshLetter treats the offer as expired until showPlanDialog
     * parses a due time.
     */
    private long letterExpired = 0;

    /**
     * The running alphabet-course countdown, if any. It reads the selected level's alphabet course
     * on every tick, so it must stop before another level's plans are shown.
     */
    private Disposable countDownDisposable;

    /**
     * Starts the screen with the extras that initData reads back. The keys courseType and
     * courseBean must match those in initData and onSaveInstanceState, and courseBean is read back
     * as a Serializable.
     */
    public static void launch(Activity activity, String url, @Nullable String title, String courseType, CourseListRsp.AvailableCourseBean courseBean) {
        Intent intent = new Intent(activity, HomePurchaseActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("courseType", courseType);
        intent.putExtra("courseBean", courseBean);
        activity.startActivity(intent);
    }

    /**
     * Menu and front-page data from loadData. It is null until the first response arrives, and
     * showShrinkBottomBar returns early while it is.
     */
    private SmartCourseRsp           smartCourseRsp;
    private CourseListRsp.AvailableCourseBean courseBean;
    /**
     * Group-buy offer for the chosen plan. Only a successful getGroupBuyPlan reply for the
     * still-selected plan sets it; a failure or a plan of another kind resets it to null. The
     * right group-buy button passes it on to payment.
     */
    private QueryGroupBuyPlanRsp     groupBuyRsp;
    private String       courseType;

    /**
     * Fetches the smart course list for courseBean's course key, then on the main thread stores it
     * and rebuilds the collapsed bottom bar. Errors go to JsonUtils.showError and leave any
     * earlier data in place.
     */
    private void loadData(String courseType) {
        addDisposable(
                NetworkApi.getInstance()
                        .getSmartCourseList(new SmartCourseReq(1, 0, 1, courseBean.getCourse_key()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(rsp -> {
                            smartCourseRsp = rsp;
                            showShrinkBottomBar();
                        }, e -> JsonUtils.showError(e, getApplicationContext(), 0))
        );
    }

    /**
     * Saved state wins over the intent, so a recreated activity keeps the course it had. Without a
     * course type or course bean the page cannot load, so it finishes.
     */
    @Override
    public void initData(@Nullable Bundle saveInstanceState) {
        super.initData(saveInstanceState);
        if (saveInstanceState != null) {
            courseType = saveInstanceState.getString("courseType");
            courseBean = (CourseListRsp.AvailableCourseBean) saveInstanceState.getSerializable("courseBean");
        } else if (getIntent() != null) {
            courseType = getIntent().getStringExtra("courseType");
            courseBean = (CourseListRsp.AvailableCourseBean) getIntent().getSerializableExtra("courseBean");
        }

        if (TextUtils.isEmpty(courseType)) {
            LogUtil.e(TAG, "initData: courseType is empty");
            finish();
            return;
        }

        if (courseBean == null) {
            LogUtil.e(TAG, "initData: courseBean == null");
            finish();
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        view_background = findViewById(R.id.view_background);
        view_background_white = findViewById(R.id.view_background_white);

        cl_purchase = findViewById(R.id.cl_purchase);
        cl_dialog  = findViewById(R.id.cl_dialog);
        cl_dialog_container = findViewById(R.id.cl_dialog_container);
        tv_dialog_title = findViewById(R.id.tv_dialog_title);
        tv_dialog_recommend = findViewById(R.id.tv_dialog_recommend);
        tv_dialog_desc = findViewById(R.id.tv_dialog_desc);
        iv_dialog_back = findViewById(R.id.iv_dialog_back);

        cl_bottom_bar_container = findViewById(R.id.cl_bottom_bar_container);
        tv_description  = findViewById(R.id.tv_description);
        ll_purchase = findViewById(R.id.ll_purchase);
        // Stays disabled until the logged-out path in setListeners or one of the bottom-bar
        // methods enables it.
        ll_purchase.setEnabled(false);
        tv_label  = findViewById(R.id.tv_label);
        tv_label_note     = findViewById(R.id.tv_label_note);
        tv_price        = findViewById(R.id.tv_price);
        rv_levels = findViewById(R.id.rv_levels);
        rv_levels.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        levelAdapter = new LevelAdapter();
        rv_levels.setAdapter(levelAdapter);
        rv_levels.addItemDecoration(levelAdapter.new SpaceItemDecoration(dp2px(11), dp2px(6), dp2px(11)));
        levelAdapter.setClickCallBack(this);

        cl_plan = findViewById(R.id.cl_plan);
        tv_plan_title = findViewById(R.id.tv_plan_title);
        tv_plan_time = findViewById(R.id.tv_plan_time);
        rv_plans = findViewById(R.id.rv_plans);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_plans.setLayoutManager(linearLayoutManager);
        planAdapter = new LevelPlanAdapter();
        // Three plan cells fit across the screen. For example, on a 1080 px screen where 22 dp is
        // 66 px, each cell is (1080 - 66) / 3 = 338 px.
        int cellWidth = (DisplayUtil.getScreenWidth(getApplicationContext()) - dp2px(22)) /3;
        planAdapter.setCellWidth(cellWidth);
        rv_plans.setAdapter(planAdapter);
        rv_plans.addItemDecoration(planAdapter.new SpaceItemDecoration(dp2px(11), dp2px(0), dp2px(11)));
        planAdapter.setClickCallBack(this);

        divider_letter = findViewById(R.id.divider_letter);
        cl_letter       = findViewById(R.id.cl_letter);
        iv_letter_check = findViewById(R.id.iv_letter_check);
        tv_letter_name = findViewById(R.id.tv_letter_name);
        tv_letter_duration = findViewById(R.id.tv_letter_duration);
        tv_letter_desc = findViewById(R.id.tv_letter_desc);
        tv_letter_remain = findViewById(R.id.tv_letter_remain);
        tv_letter_deco = findViewById(R.id.tv_letter_deco);

        tv_message = findViewById(R.id.tv_message);

        cl_group_buy = findViewById(R.id.cl_group_buy);
        ll_group_buy_left = findViewById(R.id.ll_group_buy_left);
        ll_group_buy_right = findViewById(R.id.ll_group_buy_right);
        tv_single_price = findViewById(R.id.tv_single_price);
        tv_group_buy_price = findViewById(R.id.tv_group_buy_price);

        cl_gift = findViewById(R.id.cl_gift);
        iv_coin = findViewById(R.id.iv_coin);

        // Trial reading courses show the gift entry with a bouncing coin
        if("trial-reading".equalsIgnoreCase(courseType)){
            // Moves the coin from 0 to 50 px down while x stays at 1 px, then back, each leg
            // taking 500 ms, with no end.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(1, 1, 0, 50);
            translateAnimation.setDuration(500);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            iv_coin.startAnimation(translateAnimation);
            cl_gift.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();
        // A page closed by initData for a missing extra sets up nothing and loads nothing.
        if (isFinishing()) {
            return;
        }
        // Only the first click in each second gets through, so a double tap cannot start the gift
        // flow twice.
        addDisposable(RxView.clicks(cl_gift).throttleFirst(1, TimeUnit.SECONDS).subscribe(new GiftClickListener(this)));
        // Swallows taps on the dialog itself so they never reach view_background, whose click
        // dismisses the dialog.
        cl_dialog.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {

            }
        });

        view_background.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialogDismiss();
            }
        });

        // A logged-out user gets an enabled purchase button that leads to login. The course list
        // loads here only for a logged-in user, and a later LoginEvent loads it after login.
        if(!NetworkApi.getInstance().isLogin()){
            ll_purchase.setEnabled(true);
            addDisposable(
                    RxView.clicks(ll_purchase).throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe(new LoginPurchaseClickListener(this)));
        } else {
            loadData(courseType);
        }

        iv_dialog_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Goes back from the plan view to the level list; showLevelDialog also stops the
                // alphabet countdown.
                view_background_white.setVisibility(View.VISIBLE);
                showLevelDialog();
            }
        });

        // Toggles the gift tick and redraws the row. The click only arrives while refreshLetter
        // has left cl_letter enabled.
        cl_letter.setOnClickListener(new NoDoubleClickListener(200) {
            @Override
            public void onSingleClick(View v) {
                letterSelected = !letterSelected;
                refreshLetter();
            }
        });

        // Buys at the single price. It runs the same checks as the price bar: a level, then a plan
        // for reading courses, then a bound phone number. It then opens HomePayActivity with no
        // group-buy offer. The plan id sent is the selected plan's position in the list, and it
        // stays 0 for other courses.
        ll_group_buy_left.setOnClickListener(new NoDoubleClickListener(200) {
            @Override
            public void onSingleClick(View v) {
                if (levelAdapter.getSelectedData() == null) {
                    Toast.makeText(getApplicationContext(), "请先选择课程等级哦", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                int planId = 0;
                if (Constants.isReadingCourse(courseType)) {
                    if (planAdapter.getSelectedData() == null) {
                        Toast.makeText(getApplicationContext(), "请先选择课时哦", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    planId = planAdapter.getSelected_index();
                }
                if (TextUtils.isEmpty(NetworkApi.getInstance().getLoginRsp().getUser().getPhone())) {
                    LoginPhoneActivity.launch(HomePurchaseActivity.this, true);
                } else {
                    HomePayActivity.launch(HomePurchaseActivity.this, levelAdapter.getSelectedData(), planId, courseBean, letterSelected, null);
                }
            }
        });

        // Runs the same checks as the left button, but records a GroupBuy click event and passes
        // groupBuyRsp, so payment gets the group-buy offer.
        ll_group_buy_right.setOnClickListener(new NoDoubleClickListener(200) {
            @Override
            public void onSingleClick(View v) {
                if (levelAdapter.getSelectedData() == null) {
                    Toast.makeText(getApplicationContext(), "请先选择课程等级哦", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                int planId = 0;
                if (Constants.isReadingCourse(courseType)) {
                    if (planAdapter.getSelectedData() == null) {
                        Toast.makeText(getApplicationContext(), "请先选择课时哦", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    planId = planAdapter.getSelected_index();
                }
                if (TextUtils.isEmpty(NetworkApi.getInstance().getLoginRsp().getUser().getPhone())) {
                    LoginPhoneActivity.launch(HomePurchaseActivity.this, true);
                } else {
                    //Event
                    try {
                        addClick(EventTrackHelper.EventId.GroupBuy.name(),
                                new GroupBuyEvent(String.valueOf(NetworkApi.getInstance().getGkidNo())));
                    } catch (Exception e) {
                        LogUtil.e(TAG,
                                JsonUtils.startBuilder("Add ClickEvent ").append(e.getMessage()).toString());
                    }

                    HomePayActivity.launch(HomePurchaseActivity.this, levelAdapter.getSelectedData(), planId, courseBean, letterSelected, groupBuyRsp);
                }
            }
        });
    }

    /**
     * Selecting a level presets the gift tick to whether that level has an enabled alphabet
     * course, and refreshLetter re-checks it when the plan view opens. Trial courses skip the plan
     * view, so their price and button are refreshed here.
     */
    @Override
    public void onItemClick(int position, SmartCourseRsp.MenuPageBean.LevelsBean item) {
        levelAdapter.setSelected_index(position);
        levelAdapter.notifyDataSetChanged();
        letterSelected = item.getAlphabet_course() != null && item.getAlphabet_course().isEnabled();
        if (Constants.isTrialCourse(courseType)) {
            showTrialPriceBottomBar();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        // A login made only to bind a phone number does not reload the menu. A full login does,
        // which also covers a user who opened the page logged out.
        if (!event.isBinding) {
            loadData(courseType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PayEvent event) {
        // A payment event closes the page.
        finish();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, with hours not capped at 24. For
     * example, 3,725,000 ms gives 3725 s, which is 5 s and 62 min, which is 2 min and 1 h, so the
     * text reads 还剩01时02分05秒.
     */
    private String getRemainText(long remain_ms) {
        long total = remain_ms / 1000;
        long seconds = total % 60;
        total = total / 60;
        long minutes = total % 60;
        long hours = total / 60;

        return String.format(Locale.CHINA, "还剩%02d时%02d分%02d秒", hours, minutes, seconds);
    }

    /**
     * Disposing and then nulling the field lets callers run this any number of times without
     * effect once nothing is running.
     */
    private void stopCountDown() {
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    private void startCountDown() {
        stopCountDown();

        final long now = System.currentTimeMillis();
        // The count runs two ticks past the whole seconds left. For example, 10,500 ms left gives
        // 10 + 2 = 12 ticks. With 1,500 ms already past, integer division gives -1 + 2 = 1 tick.
        // With 3,000 ms past it gives -3 + 2 = -1, so the row is redrawn at once.
        final long count_down = (letterExpired - now) / 1000 + 2;
        if (count_down <= 0) {
            refreshLetter();
            return;
        }

        // Ticks on the main thread, the first at once and then every second. CountdownMapper turns
        // each tick into a value. A value of 0 or less redraws the whole gift row, and any other
        // value only updates the remaining-time text.
        countDownDisposable = Observable
                .interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(count_down)
                .map(new CountdownMapper(count_down))
                .subscribe(value -> {
                    if (value <= 0) {
                        refreshLetter();
                    } else {
                        refreshLetterRemain();
                    }
                });
        addDisposable(countDownDisposable);
    }

    public void showBackground() {
        // A fade-out still running ends now and hides the view, so that the fade-in below runs.
        if (backgroundFadeOut != null && backgroundFadeOut.isRunning()) {
            backgroundFadeOut.end();
        }
        // If the view is still visible after any fade-out has been ended, it is already shown and
        // no second fade-in runs.
        if (view_background.getVisibility() == View.VISIBLE) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view_background, "alpha", 0.0f, 1.0f);
        animator.setDuration(500);
        animator.start();
        view_background.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the background out over 500 ms and hides it in the end listener rather than at once,
     * so the fade stays visible; the white layer goes at once. The animator is kept so that
     * showBackground can cut it short.
     */
    public void hideBackground() {
        if (view_background.getVisibility() != View.VISIBLE) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view_background, "alpha", 1.0f, 0.0f);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view_background.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
        backgroundFadeOut = animator;
        view_background_white.setVisibility(View.GONE);
    }

    /**
     * Draws the collapsed bar from the front page: the prompt, with an optional note on a second
     * line, and a 200 dp button. The button is enabled whenever label2 is set, otherwise it
     * follows the button's own enabled flag. When set, label2 also replaces the label and gives it
     * its own click listener. A click on the bar opens the level dialog.
     */
    private void showShrinkBottomBar() {
        // With nothing loaded yet, for example after a dismiss before the response arrives or
        // while logged out, the bar is left as it is.
        if (smartCourseRsp == null) {
            return;
        }

        SmartCourseRsp.FrontPageBean front_page = smartCourseRsp.getFront_page();

        tv_description.setVisibility(View.VISIBLE);
        tv_price.setVisibility(View.GONE);
        cl_group_buy.setVisibility(View.GONE);
        cl_bottom_bar_container.setVisibility(View.VISIBLE);

        String description = front_page.getPrompt();
        if (!TextUtils.isEmpty(front_page.getPrompt_note())) {
            description =
                    JsonUtils.joinText(description, "\n").append(front_page.getPrompt_note())
                            .toString();
        }
        tv_description.setText(description);

        SmartCourseRsp.FrontPageBean.ButtonBeanX buttonBean = front_page.getButton();

        ll_purchase.setEnabled(!TextUtils.isEmpty(buttonBean.getLabel2())?true:buttonBean.isEnabled());

        DisplayUtil.setViewWidth(ll_purchase, dp2px(200));

        tv_label.setText(TextUtils.isEmpty(buttonBean.getLabel2()) ? buttonBean.getLabel()
                : buttonBean.getLabel2());
        tv_label.setTextSize(17.0f);
        tv_label_note.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(buttonBean.getLabel2())) {
            tv_label.setOnClickListener(new LabelClickListener(this));
        }

        addDisposable(
                RxView.clicks(ll_purchase).throttleFirst(1, TimeUnit.SECONDS).subscribe(ignored -> {
                    view_background_white.setVisibility(View.VISIBLE);
                    showLevelDialog();
                }));
    }

    /**
     * Opens, or returns to, the level list. It stops the gift countdown, drops the label listener
     * set by showShrinkBottomBar and hides the plan view. smartCourseRsp must already be loaded.
     */
    private void showLevelDialog() {
        stopCountDown();
        tv_label.setOnClickListener(null);
        tv_label.setClickable(false);
        cl_plan.setVisibility(View.GONE);
        rv_levels.setVisibility(View.VISIBLE);
        tv_dialog_desc.setVisibility(View.GONE);
        iv_dialog_back.setVisibility(View.GONE);

        // The recommended level appears only when the menu gives one, and tapping it opens
        // RecommendLevelDialog with the recommendation details.
        if (!TextUtils.isEmpty(smartCourseRsp.getMenu_page().getRec_level())) {
            tv_dialog_recommend.setVisibility(View.VISIBLE);
            tv_dialog_recommend.setText(String.format(Locale.CHINA, "推荐等级L%s", smartCourseRsp.getMenu_page().getRec_level()));
            tv_dialog_recommend.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    new RecommendLevelDialog(HomePurchaseActivity.this)
                            .setRec_level(smartCourseRsp.getMenu_page().getRec_level())
                            .setRec_details(smartCourseRsp.getMenu_page().getRec_details()).show();
                }
            });

        }

        levelAdapter.bindMenuPage(smartCourseRsp.getMenu_page());

        // The list is sized for at most three cards: 5 levels give 3 × 122 dp + 16 dp = 382 dp,
        // and 2 levels give 260 dp.
        int count = Math.min(levelAdapter.getItemCount(), 3);
        int height = count * dp2px(122) + dp2px(16);

        DisplayUtil.setViewHeight(rv_levels, height);
        levelAdapter.notifyDataSetChanged();

        purchasePopup();
        showBackground();
        // Trial courses order straight from the level list; other courses pick a level first, then
        // a plan.
        if(Constants.isTrialCourse(courseType)){
            showPriceBottomBar();
        } else {
            showSelectLevelBottomBar();
        }
    }

    /**
     * Swaps the dialog to the plan view for the chosen level. It shows the level's plans and
     * optional advertiser message, sets up the gift row and its countdown, and switches the bar to
     * the price layout.
     */
    private void showPlanDialog(SmartCourseRsp.MenuPageBean.LevelsBean item) {
        cl_plan.setVisibility(View.VISIBLE);
        rv_levels.setVisibility(View.GONE);
        tv_dialog_recommend.setVisibility(View.GONE);
        tv_dialog_desc.setVisibility(View.VISIBLE);

        tv_dialog_desc.setText(item.getDisplay_name());
        iv_dialog_back.setVisibility(View.VISIBLE);

        tv_plan_title.setText("选择课时");
        // The schedule stays blank until a plan is picked in the plan onItemClick.
        tv_plan_time.setText("");
        planAdapter.setData(item.getPlans());
        planAdapter.notifyDataSetChanged();

        if (!TextUtils.isEmpty(item.getAdvertiser())) {
            tv_message.setText(item.getAdvertiser());
            tv_message.setVisibility(View.VISIBLE);
        } else {
            tv_message.setVisibility(View.GONE);
        }

        // letterExpired comes from the alphabet course's due time, and the countdown runs only
        // when the offer is enabled. A parse failure is logged and letterExpired keeps its
        // previous value. The previous level's countdown stops first.
        stopCountDown();
        try {
            if (item.getAlphabet_course() != null) {
                letterExpired = GkidUtils.parseDatetime(item.getAlphabet_course().getDue())
                        .getTime();
                if (item.getAlphabet_course().isEnabled()) {
                    startCountDown();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        // Runs even when parsing failed, so the gift row is redrawn for the new level.
        refreshLetter();

        purchasePopup();
        showPriceBottomBar();
    }

    /**
     * Price layout. The description is hidden but keeps its space. The price starts blank until a
     * plan is chosen; for trial courses it is filled from the level's first plan. The 128 dp
     * button orders with no group-buy offer after the same level, plan and phone checks as the
     * group-buy buttons.
     */
    public void showPriceBottomBar() {
        tv_description.setVisibility(View.INVISIBLE);
        tv_price.setVisibility(View.VISIBLE);
        tv_price.setText("");
        ll_purchase.setEnabled(true);
        DisplayUtil.setViewWidth(ll_purchase, dp2px(128));
        tv_label.setText("去下单");

        showTrialPriceBottomBar();

        addDisposable(RxView.clicks(ll_purchase).throttleFirst(1, TimeUnit.SECONDS).subscribe(ignored -> {
            if (levelAdapter.getSelectedData() == null) {
                Toast.makeText(getApplicationContext(), "请先选择课程等级哦", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            int planId = 0;
            if (Constants.isReadingCourse(courseType)) {
                if (planAdapter.getSelectedData() == null) {
                    Toast.makeText(getApplicationContext(), "请先选择课时哦", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                planId = planAdapter.getSelected_index();
            }
            if (TextUtils.isEmpty(NetworkApi.getInstance().getLoginRsp().getUser().getPhone())) {
                LoginPhoneActivity.launch(HomePurchaseActivity.this, true);
            } else {
                HomePayActivity.launch(HomePurchaseActivity.this, levelAdapter.getSelectedData(), planId, courseBean, letterSelected, null);
            }
        }));
    }

    /**
     * Level-picking layout: a 选好了 button that opens the plan view for the selected level, or asks
     * the user to pick one first.
     */
    public void showSelectLevelBottomBar() {
        tv_description.setVisibility(View.GONE);
        tv_price.setVisibility(View.GONE);

        cl_group_buy.setVisibility(View.GONE);
        cl_bottom_bar_container.setVisibility(View.VISIBLE);

        ll_purchase.setEnabled(true);
        DisplayUtil.setViewWidth(ll_purchase, -1.0f);

        tv_label.setText("选好了");
        tv_label_note.setVisibility(View.GONE);

        addDisposable(RxView.clicks(ll_purchase).throttleFirst(1, TimeUnit.SECONDS).subscribe(ignored -> {
            if (levelAdapter.getSelectedData() == null) {
                Toast.makeText(getApplicationContext(), "请先选择课程等级哦", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            showPlanDialog(levelAdapter.getSelectedData());
        }));
    }

    /**
     * Applies a plan's button: its enabled flag, label and note. When a note is present, the label
     * shrinks from 17 to 15 sp to sit beside it.
     */
    public void showPurchaseBtn(SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean.GuiBean.ButtonBean buttonBean) {

        ll_purchase.setEnabled(buttonBean.isEnabled());
        tv_label.setText(buttonBean.getLabel());
        tv_label_note.setText(buttonBean.getLabel_note());

        if (TextUtils.isEmpty(buttonBean.getLabel_note())) {
            tv_label.setTextSize(17.0f);
            tv_label_note.setVisibility(View.GONE);
        } else {
            tv_label.setTextSize(15.0f);
            tv_label_note.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For trial courses, the price and button come from the selected level's first plan. An empty
     * plan list or missing GUI data throws, is logged, and leaves the bar as it was.
     */
    public void showTrialPriceBottomBar() {
        if(Constants.isTrialCourse(courseType) && levelAdapter.getSelectedData() != null){
            try {
                SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean planBean = levelAdapter.getSelectedData().getPlans().get(0);
                tv_price.setText("¥" + GkidUtils.getPrice(planBean.getPrice()));
                showPurchaseBtn(planBean.getGui().getButton());
            } catch (Exception e){
                LogUtil.e(TAG, e);
            }
        }
    }

    /**
     * Selecting a plan shows its schedule and redraws the gift row, since a chosen plan is what
     * lets the gift be enabled. It then sets up the bottom bar.
     */
    @Override
    public void onItemClick(int position,
            SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean planBean) {
        planAdapter.setSelected_index(position);
        planAdapter.notifyDataSetChanged();
        tv_plan_title.setText("学习计划");
        tv_plan_time.setText(planBean.getGui().getLabel_schedule());

        refreshLetter();

        // Reading plans with a period of 4 ask the server for a group-buy offer. All other plans
        // use the normal price bar and clear any earlier offer.
        if (Constants.isReadingCourse(courseType) && planBean.getPeriod() == 4) {
            addDisposable(
                    NetworkApi.getInstance().getGroupBuyPlan("acf09", "reading", "4")
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(groupBuyRsp -> {
                        // A reply for a plan that is no longer selected is dropped, so a slow
                        // response cannot overwrite the bar of a later pick.
                        if (planAdapter.getSelectedData() != planBean) {
                            return;
                        }
                        this.groupBuyRsp = groupBuyRsp;
                        // The group-buy panel replaces the normal bar and shows the single price
                        // beside the offer price.
                        cl_group_buy.setVisibility(View.VISIBLE);
                        cl_bottom_bar_container.setVisibility(View.GONE);
                        tv_single_price.setText(
                                JsonUtils.startBuilder("¥").append(GkidUtils.getPrice(planBean.getPrice())).toString());
                        tv_group_buy_price.setText(
                                JsonUtils.startBuilder("¥").append(GkidUtils.getPrice(groupBuyRsp.getPrice())).toString());
                    }, e -> {
                        LogUtil.e(TAG, "getGroupBuy() ", e);
                        if (planAdapter.getSelectedData() != planBean) {
                            return;
                        }
                        // Without an offer, the plan falls back to the normal bar, as any other
                        // plan does.
                        groupBuyRsp = null;
                        cl_group_buy.setVisibility(View.GONE);
                        cl_bottom_bar_container.setVisibility(View.VISIBLE);
                        tv_price.setText(
                                JsonUtils.startBuilder("¥").append(GkidUtils.getPrice(planBean.getPrice())).toString());
                        showPurchaseBtn(planBean.getGui().getButton());
                    }));
        } else {
            groupBuyRsp = null;
            cl_group_buy.setVisibility(View.GONE);
            cl_bottom_bar_container.setVisibility(View.VISIBLE);
            tv_price.setText(
                    JsonUtils.startBuilder("¥").append(GkidUtils.getPrice(planBean.getPrice())).toString());
            showPurchaseBtn(planBean.getGui().getButton());
        }
    }

    /**
     * Redraws the alphabet-course gift row for the selected level and settles letterSelected. When
     * the level has no alphabet course, the row is hidden and the gift dropped.
     */
    public void refreshLetter() {
        if (levelAdapter.getSelectedData() == null) {
            Toast.makeText(getApplicationContext(), "请先选择课程等级哦", Toast.LENGTH_LONG).show();
            return;
        }
        final SmartCourseRsp.MenuPageBean.LevelsBean.AlphabetCourseBean alphabetCourseBean =
                levelAdapter.getSelectedData().getAlphabet_course();
        final boolean vis = alphabetCourseBean != null;
        final int visibility = vis ? View.VISIBLE : View.GONE;

        divider_letter.setVisibility(visibility);
        cl_letter.setVisibility(visibility);
        tv_letter_deco.setVisibility(visibility);

        if (alphabetCourseBean == null) {
            letterSelected = false;
            return;
        }

        tv_letter_name.setText(alphabetCourseBean.getName());
        tv_letter_duration.setText(String.format(Locale.CHINA, "%d周", alphabetCourseBean.getPeriod()));
        String prompt = alphabetCourseBean.getPrompt();
        try {
            // Prompts longer than five characters break after the fifth, so ABCDEFG becomes ABCDE,
            // a line break, then FG. A null prompt throws here, is logged, and the decoration text
            // is set to null.
            if (prompt.length() > 5) {
                prompt = String.format("%s\n%s", prompt.substring(0, 5), prompt.substring(5));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        tv_letter_deco.setText(prompt);

        // enabled starts as the offer's own flag and turns off once letterExpired is reached. A
        // disabled offer clears the tick. The later check for a missing plan only greys the row
        // and keeps the tick, so choosing a plan brings it back.
        boolean enabled = alphabetCourseBean.isEnabled();
        if (System.currentTimeMillis() >= letterExpired) {
            enabled = false;
        }
        if (!enabled) {
            letterSelected = false;
        }
        if (planAdapter.getSelectedData() == null) {
            enabled = false;
        }
        // A disabled cl_letter gets no clicks, so the toggle in setListeners works only while the
        // offer is live and a plan is chosen.
        cl_letter.setEnabled(enabled);
        cl_letter.setSelected(letterSelected);
        iv_letter_check.setSelected(letterSelected);
        if (letterSelected) {
            iv_letter_check.setImageResource(R.mipmap.lettercourse_tick);
        } else {
            iv_letter_check.setImageDrawable(null);
        }
        iv_letter_check.setEnabled(enabled);
        tv_letter_name.setEnabled(enabled);
        tv_letter_duration.setEnabled(enabled);

        // There are three texts. A live offer shows in orange with the struck-out price. A tick
        // that cannot be changed yet, which only happens while no plan is chosen, shows in grey.
        // Otherwise the gift shows as gone and the remaining-time line is replaced.
        String text;
        if (enabled) {
            text = String.format(Locale.CHINA,
                    "<font color='#FF8400'>限时赠 </font><font color='#999999'><s>¥%s</s></font>",
                    GkidUtils.getPrice(alphabetCourseBean.getLabeled_price()));
        } else if (letterSelected) {
            text =
                    String.format(Locale.CHINA, "<font color='#999999'>限时赠 <s>¥%s</s></font>",
                            GkidUtils.getPrice(alphabetCourseBean.getLabeled_price()));
        } else {
            tv_letter_remain.setText("周一至周四免费领");
            text = "已赠完";
        }

        tv_letter_desc.setText(Html.fromHtml(text));
        tv_letter_deco.setEnabled(enabled);
    }

    /**
     * Updates only the remaining-time text on each countdown tick, or redraws the whole row once
     * the due time passes. It relies on the selected level having an alphabet course, as the level
     * was when showPlanDialog started the countdown.
     */
    private void refreshLetterRemain() {
        final long now = System.currentTimeMillis();

        if (now >= letterExpired) {
            refreshLetter();
        } else {
            boolean enabled = levelAdapter.getSelectedData().getAlphabet_course().isEnabled();
            if (planAdapter.getSelectedData() == null) {
                enabled = false;
            }
            final String countDown = getRemainText(letterExpired - now);
            final String format = "<font color='%s'>%s</font>";
            // Orange while the gift can be chosen, grey while no plan is picked.
            final String color = (enabled) ? "#FF8400" : "#999999";
            tv_letter_remain.setText(Html.fromHtml(String.format(format, color, countDown)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the two launch extras so initData can restore them after the activity is
        // recreated.
        outState.putString("courseType", courseType);
        outState.putSerializable("courseBean", courseBean);
        super.onSaveInstanceState(outState);
    }

    /**
     * Closing the dialog slides it down, fades out the background and returns to the collapsed
     * bar.
     */
    public void dialogDismiss() {
        purchaseHide();
        hideBackground();
        showShrinkBottomBar();
    }

    /**
     * Slides the dialog up by its measured height, using the second entry of the measured size. It
     * starts from the current translation, so a popup during a running hide continues from where
     * the dialog sits.
     */
    public void purchasePopup() {
        int[] size = DisplayUtil.measureView(cl_dialog);
        int dialogHeight = size[1];

        ObjectAnimator animator =
                ObjectAnimator.ofFloat(cl_dialog, "translationY", cl_dialog.getTranslationY(),
                        -dialogHeight);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Slides the dialog down by its laid-out height from its current position, mirroring
     * purchasePopup.
     */
    public void purchaseHide() {
        int height = cl_dialog.getHeight();
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(cl_dialog, "translationY", cl_dialog.getTranslationY(),
                        height);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public int dp2px(float dp) {
        return DisplayUtil.dp2px(getApplicationContext(), dp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_purchase;
    }
}
