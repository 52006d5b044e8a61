/*
 * Runs a timed tap game: a three-second countdown, then stars fall diagonally across the screen
 * and the player taps them for points, after which the score goes to the server and the player can
 * open a share page. setListeners starts the prepare countdown. Its last tick swaps the prepare
 * layout for the shower layout and starts a 20 ms logical tick, and each tick decides whether to
 * spawn a regular or a shooting star and updates the countdown text. The nested Star class builds
 * each star's ImageView, animates and removes it, and on tap feeds score, combo count and tap time
 * back into the activity through the static accessors at the end of the class. submitResult runs
 * when the game ends, when close or back is used mid-game with a positive score, and from the
 * share button until a successful response has been handled.
 */
package com.fenratia.gkid.ui.me.mall;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.ShowerResultReq;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.fenratia.gkid.utils.StatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ShowerActivity extends BaseActivity {
    private static final String TAG = "ShowerActivity";

    private ConstraintLayout cl_background;            // 背景

    private ConstraintLayout cl_prepare;               // 准备画布
    private TextView tv_prepare_countdown;             // 准备倒计时
    private ImageView iv_close;                        // 关闭按钮

    private ConstraintLayout cl_shower;                // 沐浴画布
    /**
     * Subscriptions of the two countdowns, kept so onDestroy can dispose them; the stop methods
     * null them after disposing.
     */
    public Disposable prepareCountDown;
    public Disposable showerCountDown;
    private ConstraintLayout cl_shower_background;     // 星星所在背景画布
    private ConstraintLayout cl_shower_layer;          // 点击背景画布
    private TextView tv_shower_countdown;              // 沐浴倒计时 0:10
    private TextView tv_shower_hint;                   // 沐浴过程中文字提示 连击
    private ConstraintLayout cl_finish ;               // 沐浴结束画布
    private TextView tv_result;                        // 获得星星数量 已捕获 *** 颗成长星
    private TextView tv_more_star;                     // 分享按钮
    /**
     * Wall-clock millis of the last tap, compared on every tick to clear the combo hint; it starts
     * at 0, so the first tick clears the hint.
     */
    private long lastStarTime;                         // 最后获取星星时间
    public static final int DEFAULT_VALUE = 0;

    /**
     * Random play id created in initData, sent with the result and passed to the share screen, so
     * both refer to the same play.
     */
    private String uuid;
    public enum StarType {
        big,
        normal,
        small,
        bigShooting,
        normalShooting
    }
    private int sizeBigShooting;
    private int sizeNormalShooting;

    /**
     * Sum of tapped stars' points (20 big, 5 normal, 1 small); all 49 regular stars together give
     * 5*20 + 14*5 + 30*1 = 200, the same 200 used as the upper clamp in onShowerTick, onCloseClick
     * and onBackPressed.
     */
    private int score = 0;
    /**
     * Horizontal offset of the previous regular star, used by starShower to keep consecutive stars
     * apart.
     */
    private int lastStarOffsetX;
    /**
     * Taps since the game started; only increaseStarCount changes it, so the combo keeps counting
     * across pauses between taps.
     */
    private int starCount = 0;
    /**
     * Set only on the last shower tick; close and back then skip their own submission because the
     * end-of-game one already ran.
     */
    private boolean finished = false;
    private int posterType = 1;     // 1: urlPosterTrail，其他: urlPosterReading
    /**
     * Set when a submit response is handled while the activity is not finishing; it switches the
     * share button from resubmitting to opening the share page.
     */
    private boolean resultPosted = false;

    // 配置 START
    // 沐浴时长
    private int genStarTime = 10000;
    /**
     * Logical milliseconds per shower tick: onShowerTick turns the tick index into game time as
     * index * 20.
     */
    private int scheduleInterval = 20;
    /**
     * 13000 ms of game time: regular stars are scheduled only in the first 10000 ms, while
     * shooting stars keep coming until the end.
     */
    private int ShowerTime = genStarTime + 3000;

    // 分数
    private int maxBitStarNum = 5;
    /**
     * Remaining counts per size, decremented by getStar as stars are handed out; bigStarNum also
     * drives getStar's big-star timing.
     */
    private int bigStarNum = 5;
    private int normalStartNum = 14;
    private int smallStarNum = 30;
    /**
     * Fixed at 49, computed before any count is decremented, so getNextStarTime can tell how many
     * stars were already spawned.
     */
    private int totalStarNum = bigStarNum + normalStartNum + smallStarNum;
    /**
     * 10000 / 49 = 204 ms (integer division) between regular stars, so the 49th star is due at 48
     * * 204 = 9792 ms.
     */
    private int genStarInterval = genStarTime / totalStarNum;
    /**
     * Game time at which the next regular star is due; 0 makes the first star appear on the first
     * tick.
     */
    private int nextStarTime = 0;

    private Random random = new Random();


    /**
     * Upper bound of the random extra delay between shooting stars, used by
     * getNextShootingStarTime.
     */
    private int shootingStarInterval = 1000;
    /**
     * Due time of the next shooting star; 1 makes the first appear on the second tick, at game
     * time 20.
     */
    private int nextShootingStarTime = 1;



    // 配置 END

    private int sizeBig;
    private int sizeNormal;
    private int sizeSmall;

    /**
     * Half-width of the band for regular star offsets: a third of the screen width, set in
     * initScreenParams.
     */
    private int starWidthRange;

    private int screenWidth;
    private int screenHeight;

    private String urlPosterTrail;
    private String urlPosterReading;




    /**
     * Derives the next due time from how many stars have been handed out: with 47 left, (49 - 47)
     * * 204 = 408. Once all counts are zero it returns 10000, so every later tick calls
     * showOneStar, which gets no star and shows nothing.
     */
    private int getNextStarTime() {
        int nextTime = 0;
        int leftStarCount = bigStarNum + normalStartNum + smallStarNum;
        if (leftStarCount <= 0) {
            nextTime = genStarTime;
        } else {
            nextTime = (totalStarNum - leftStarCount) * genStarInterval;
        }
        return nextTime;
    }

    private int getNextShootingStarTime(long currentTime) {
        // nextInt(1000) yields 0 to 999, so the next shooting star comes 500 to 1499 ms of game
        // time after currentTime.
        int nextTime = random.nextInt(shootingStarInterval) + (int)currentTime + 500;
        return nextTime;
    }

    /**
     * Picks the size of the next regular star and decrements its count, or returns null when all
     * counts are zero. A roll of 0 to 9 gives big for 0, normal for 1 or 2 and small otherwise,
     * falling back to the remaining sizes once small or normal run out.
     */
    private Star getStar(long currentTime) {
        Star star = null;
        int value = random.nextInt(10);
        // Big stars are paced in 2000 ms windows (10000 / 5): with k big stars given, the window
        // runs from k*2000 to (k+1)*2000. Before it a roll of 0 becomes 5, so no big star comes
        // early; after it every roll becomes 0, forcing one. Example: bigStarNum 4 at time 5000 is
        // past the window 2000–4000, so the star is big.
        int avgTime = genStarTime / maxBitStarNum;
        int startAvgTime = (maxBitStarNum - bigStarNum) * avgTime;
        int endAvgTime = (maxBitStarNum - bigStarNum + 1) * avgTime;

        if (currentTime < startAvgTime) {
            if (value == 0) {
                value = 5;
            }
        }

        if (currentTime > endAvgTime) {
            if (value != 0) {
                value = 0;
            }
        }

        // 大星
        if (value == 0 && bigStarNum > 0) {
            star = new Star(this, StarType.big);
            bigStarNum--;
        }
        // 中星
        else if (value <= 2 && normalStartNum > 0) {
            star = new Star(this, StarType.normal);
            normalStartNum--;
        }
        // 小星
        else if (smallStarNum > 0) {
            star = new Star(this, StarType.small);
            smallStarNum--;
        }

        // 小星没了还有中星 给中星
        else if (normalStartNum > 0) {
            star = new Star(this, StarType.normal);
            normalStartNum--;
        }
        // 中星也没了 给大星
        else if (bigStarNum > 0) {
            star = new Star(this, StarType.big);
            bigStarNum--;
        }

        return star;
    }

    private void initScreenParams() {
        screenWidth = DisplayUtil.getScreenWidth(getApplicationContext());
        screenHeight = DisplayUtil.getScreenHeight(getApplicationContext());

        sizeBig = DisplayUtil.dp2px(getApplicationContext(), 100);
        sizeNormal = DisplayUtil.dp2px(getApplicationContext(), 80);
        sizeSmall = DisplayUtil.dp2px(getApplicationContext(), 54);

        sizeBigShooting = DisplayUtil.dp2px(getApplicationContext(), 80);
        sizeNormalShooting = DisplayUtil.dp2px(getApplicationContext(), 50);

        starWidthRange = (int) (screenWidth * 0.33);
        // Starting at the left edge means a first star placed near the left edge is pushed to
        // +starWidthRange by starShower's overlap rule.
        lastStarOffsetX = -starWidthRange;
    }

    public static void launch(Activity activity) {
        JsonUtils.startActivity(activity, ShowerActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shower;
    }

    @Override
    public void setLightStatusBar() {
        StatusBarUtil.from(this)
                .setTransparentStatusbar(true)
                .setTransparentNavigationbar(true)
                .process();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Suppresses the enter transition; finish does the same for the exit.
        overridePendingTransition(0, 0);
        uuid = UUID.randomUUID().toString().toUpperCase();
        posterType = 1;

        // Both poster pages are the same page on the API's web host and differ only in the type
        // query value; goToShare picks one by posterType.
        urlPosterTrail = NetworkApi.getInstance().getWebHost() + "/app/page/mall_meteor.html?open=app&type=reward#/poster";
        urlPosterReading = NetworkApi.getInstance().getWebHost() + "/app/page/mall_meteor.html?open=app&type=gift#/poster";
    }

    @Override
    public void setListeners() {
        iv_close.setOnClickListener(this::onCloseClick);

        // Until a result response has been handled, the button resubmits, which is how the retry
        // state works; afterwards it opens the share page and logs a click event.
        tv_more_star.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!resultPosted) {
                    submitResult();
                } else {
                    goToShare();
                    addClick(EventTrackHelper.EventId.StarGameEndShareDerectClick.name());
                }
            }
        });


        // The game starts here, so the views from findViews must already be assigned when
        // setListeners runs.
        cl_prepare.setVisibility(View.VISIBLE);
        startPrepareCountDown();
    }

    @Override
    public void findViews() {
        super.findViews();
        cl_prepare = findViewById(R.id.cl_prepare);
        tv_prepare_countdown = findViewById(R.id.tv_prepare_countdown);
        iv_close = findViewById(R.id.iv_close);

        cl_shower = findViewById(R.id.cl_shower);
        cl_shower_background = findViewById(R.id.cl_shower_background);
        cl_shower_layer = findViewById(R.id.cl_shower_layer);
        tv_shower_countdown = findViewById(R.id.tv_shower_countdown);
        tv_shower_hint = findViewById(R.id.tv_shower_hint);
        cl_finish = findViewById(R.id.cl_finish);
        tv_result = findViewById(R.id.tv_result);
        tv_more_star = findViewById(R.id.tv_more_star);

        // Screen and star sizes in pixels are read once here, before any star is created.
        initScreenParams();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit animation is suppressed too.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A game left before its last tick submits its partial score, capped at 200; a score of 0
        // submits nothing.
        if (!finished) {
            if (score > 200) score = 200;
            if (score > 0) {
                submitResult();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPrepareCountDown();
        stopShowerCountDown();
    }

    /**
     * Same partial-score submission as back, then closes; the response handlers then see
     * isFinishing() and skip their view updates.
     */
    public void onCloseClick(View v) {
        if (!finished) {
            if (score > 200) score = 200;
            if (score > 0) {
                submitResult();
            }
        }
        finish();
    }

    /**
     * Receives 2, 1, 0 and -1 one second apart after the initial "3": positive numbers are shown,
     * 0 shows Go, and -1 (four seconds in) swaps to the shower layout and starts the game clock.
     */
    public void onPrepareTick(Long aLong) {
        if (aLong > 0) {
            refreshPrepareText(aLong + "");
        } else if (aLong == 0) {
            refreshPrepareText("Go");
        } else {
            cl_prepare.setVisibility(View.GONE);
            cl_shower.setVisibility(View.VISIBLE);
            startShowerCountDown();
        }
    }

    /**
     * Called once per tick with the tick index aLong and the total tick count times (651). The
     * timer text updates every 50 ticks: at game time 3000 it shows 10 - 3 = 0:07, and past 10000
     * the index goes negative, so the text stays at 0:00.
     */
    public void onShowerTick(int times, Long aLong) {
        long currentTime = aLong * scheduleInterval;
        if (currentTime % 1000 == 0) {
            int showerIndex = genStarTime / 1000 - (int)(currentTime / 1000);
            if (showerIndex >= 0) {
                refreshShowerText(String.format(Locale.CHINA, "0:%02d", showerIndex));
            }
        }

        // Both spawns compare game time, not wall time, so their pacing follows the tick count.
        if (currentTime >= nextStarTime) {
            showOneStar(currentTime);
            nextStarTime = getNextStarTime();
        }
        if (currentTime >= nextShootingStarTime) {
            showOneShootingStar();
            nextShootingStarTime = getNextShootingStarTime(currentTime);
        }
        // Clears the combo hint once 500 ms of wall time pass without a tap.
        if (Math.abs(System.currentTimeMillis() - lastStarTime) >= 500) {
            tv_shower_hint.setText("");
        }


        // Last tick, aLong 650 at game time 13000: the result layout is shown and the score is
        // clamped to 100–200, so a player who taps nothing still submits 100.
        if (aLong >= times - 1) {
            cl_shower.setVisibility(View.GONE);
            cl_finish.setVisibility(View.VISIBLE);

            if (score < 100) score = 100;
            if (score > 200) score = 200;

            tv_result.setText(Html.fromHtml(String.format(Locale.CHINA,"已捕获<font color='#EA6E3C'>%d</font>颗成长星",score)));
            finished = true;

            // submitResult at once replaces this text with a calculating message until the server
            // answers.
            submitResult();
        }


    }

    /**
     * Sends play id, score and poster type, and disables the share button until the request
     * completes either way. Responses are observed on the main thread because both handlers touch
     * views.
     */
    public void submitResult() {
        ShowerResultReq req = new ShowerResultReq();
        req.setPlay_id(uuid);
        req.setStar_num(score);
        req.setShared_poster_type(posterType);
        tv_result.setText("正在计算捕获的成长星");
        tv_more_star.setEnabled(false);
        addDisposable(
                NetworkApi.getInstance().postShowerResult(req)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(rsp -> {
                            // The poster type is saved under a key that includes the user id even
                            // when the activity is finishing; only the view updates below are
                            // skipped then.
                            int currentPosterType = posterType;
                            SharedPreferencesHelper.saveInt(getApplicationContext(),
                                    "lastPosterType_" + NetworkApi.getInstance().getUserID(), currentPosterType);

                            if (!isFinishing()) {
                                resultPosted = true;
                                // The server's star count is shown only for code 0 with a positive
                                // star_num; otherwise its message, if any, replaces the text.
                                // Either way the result counts as posted and the button now leads
                                // to sharing.
                                if (rsp.getCode() == 0 && rsp.getData()!= null
                                        && rsp.getData().getStar_num() > 0) {
                                    tv_result.setText(Html.fromHtml(String.format(Locale.CHINA,
                                            "已捕获 <font color='#FFE171'><big>" +
                                                    "<big>%d</big></big></font> 颗成长星",
                                            rsp.getData().getStar_num())));
                                } else {
                                    if (rsp.getMsg() != null) {
                                        tv_result.setText(rsp.getMsg());
                                    }
                                }
                                tv_more_star.setText("分享即可到账");
                                tv_more_star.setEnabled(true);
                            }
                        }, throwable -> {
                            // On failure resultPosted stays false, so the next button tap
                            // resubmits with the same play id.
                            if (!isFinishing()) {
                                JsonUtils.showErrorToast(throwable, getApplicationContext(), 0);
                                tv_more_star.setText("点击重试");
                                tv_more_star.setEnabled(true);
                            }
                        })
        );
    }

    public void goToShare() {
        // posterType 1 selects the trail poster page and any other value the reading page; the
        // play id goes along and this screen closes.
        ShowerShareActivity.launch(this, posterType == 1 ?
                        urlPosterTrail : urlPosterReading,
                "分享海报领取成长星", uuid);
        finish();
    }

    /**
     * Pops the text: both scales grow to 1.5 over the first 100 ms, then shrink back to 1 starting
     * at 100 ms, giving a 200 ms effect per countdown step.
     */
    private void refreshPrepareText(String text) {
        tv_prepare_countdown.setText(text);
        ObjectAnimator xState = ObjectAnimator.ofFloat(tv_prepare_countdown, "scaleX", 1.5f);
        xState.setInterpolator(new DecelerateInterpolator());
        xState.setDuration(100);
        ObjectAnimator yState = ObjectAnimator.ofFloat(tv_prepare_countdown, "scaleY", 1.5f);
        yState.setInterpolator(new DecelerateInterpolator());
        yState.setDuration(100);

        ObjectAnimator xBack = ObjectAnimator.ofFloat(tv_prepare_countdown, "scaleX", 1f);
        xBack.setInterpolator(new DecelerateInterpolator());
        xBack.setDuration(100);
        ObjectAnimator yBack = ObjectAnimator.ofFloat(tv_prepare_countdown, "scaleY", 1f);
        yBack.setInterpolator(new DecelerateInterpolator());
        yBack.setDuration(100);

        AnimatorSet animSet = new AnimatorSet();
        // after(delay) on the builder starts each animator that many ms after the set starts.
        animSet.play(xState).after(0);
        animSet.play(yState).after(0);

        animSet.play(xBack).after(100);
        animSet.play(yBack).after(100);


        animSet.start();
    }

    private void refreshShowerText(String text) {
        tv_shower_countdown.setText(text);
    }

    private void showHintText() {
        // starCount is already incremented when this runs, so the first tap shows a combo of 1;
        // from 15 taps a word replaces the number, and from 18 on it stays Perfect.
        if (starCount < 15) {
            tv_shower_hint.setText(String.format(Locale.CHINA, "连击X%d", starCount));
        } else {
            if (starCount == 15) {
                tv_shower_hint.setText("Great");
            } else if (starCount == 16) {
                tv_shower_hint.setText("Good");
            } else if (starCount == 17) {
                tv_shower_hint.setText("Wonderful");
            } else if (starCount >= 18) {
                tv_shower_hint.setText("Perfect");
            }
        }
    }

    private void showOneShootingStar() {
        Star star;
        // Shooting stars are big or normal with equal chance, take nothing from the star counts
        // and get no click handler, so they score nothing.
        boolean isBig = random.nextBoolean();
        if (isBig) {
            star = new Star(this, StarType.bigShooting);
        } else {
            star = new Star(this, StarType.normalShooting);
        }

        Star.showShootingStar(star);
    }

    private void showOneStar(long currentTime) {
        Star star = getStar(currentTime);
        // A null star means every count is used up, so nothing is shown.
        if (star != null) {
            Star.showStar(star);
        }
    }

    private void startPrepareCountDown() {
        // Shows 3 at once, then the interval emits 0 to 3 at 1, 2, 3 and 4 seconds, mapped to 2,
        // 1, 0 and -1 for onPrepareTick; take(4) ends the stream after the switch to the shower.
        refreshPrepareText("3");
        // 依次显示 2、1、Go，之后进入沐浴
        addDisposable(prepareCountDown = Observable.interval(1, 1, TimeUnit.SECONDS,
                AndroidSchedulers.mainThread())
                .take(4)
                .map(aLong -> 2 - aLong)
                .subscribe(this::onPrepareTick)
        );
    }

    private void startShowerCountDown() {
        int showerTime = this.ShowerTime;
        int interval = this.scheduleInterval;
        // 13000 / 20 + 1 = 651 ticks, indices 0 to 650, so the last tick lands exactly at game
        // time 13000. The real period is 27 ms rather than 20, so the game takes about 650 * 27 =
        // 17550 ms of wall time while all scheduling uses game time.
        int times = (showerTime / interval) + 1;
        addDisposable(showerCountDown = Observable.interval(0, interval + 7, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread())
                .take(times)
                .subscribe(aLong -> onShowerTick(times, aLong))
        );
    }

    /**
     * Disposes only a live subscription and drops the reference, so a second call does nothing.
     */
    private void stopPrepareCountDown() {
        if (prepareCountDown != null
                && !prepareCountDown.isDisposed()) {
            prepareCountDown.dispose();
            prepareCountDown = null;
        }
    }

    /**
     * Same pattern as stopPrepareCountDown, for the game clock.
     */
    private void stopShowerCountDown() {
        if (showerCountDown != null
                && !showerCountDown.isDisposed()) {
            showerCountDown.dispose();
            showerCountDown = null;
        }
    }

    /**
     * One star sprite tied to its activity; its type decides image, size, flight path and points.
     */
    public static class Star {
        private final ShowerActivity activity;
        private StarType starType;

        public Star(ShowerActivity activity, StarType starType) {
            this.activity = activity;
            this.starType = starType;
        }

        public static void showStar(Star myStar) {
            myStar.starShower();
        }

        public static void showShootingStar(Star myStar) {
            myStar.shootingShower();
        }

        private int getImageResid() {
            switch (starType) {
                case bigShooting:
                    return R.mipmap.img_liuxing_big;
                case normalShooting:
                    return R.mipmap.img_liuxing;
                case big:
                    return R.mipmap.img_star_big;
                case normal:
                    return R.mipmap.img_star_normal;
                case small:
                default:
                    return R.mipmap.img_star_small;
            }
        }

        private ImageView getImageView() {
            ImageView handledImageView = new ImageView(activity.getApplicationContext());
            // Shooting types get WRAP_CONTENT here, so they take the drawable's own size.
            ConstraintLayout.LayoutParams layoutParam = new ConstraintLayout.LayoutParams(getStarSize(), getStarSize());
            // Bottom anchored to the parent's top and end to the parent's start, so at zero
            // translation the view sits just above and left of the layout; the translations then
            // carry it down and right across the screen.
            layoutParam.bottomToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParam.endToStart = ConstraintLayout.LayoutParams.PARENT_ID;

            handledImageView.setImageDrawable(activity.getResources().getDrawable(getImageResid()));
            handledImageView.setLayoutParams(layoutParam);
            return handledImageView;
        }

        /**
         * Big, normal and small map to 100, 80 and 54 dp, converted to pixels in initScreenParams.
         */
        private int getStarSize() {
            switch (starType) {
                case big:
                    return getSizeBig(activity);
                case normal:
                    return getSizeNormal(activity);
                case small:
                    return getSizeSmall(activity);
                case bigShooting:
                case normalShooting:
                    return ConstraintLayout.LayoutParams.WRAP_CONTENT;
            }
            return 0;
        }

        private void shootingShower() {
            shootingShower(getImageView());
        }

        private void starShower() {
            starShower(getImageView());
        }

        /**
         * Points per tap; shooting types give 0.
         */
        public int getScore() {
            switch (starType) {
                case big:
                    return 20;
                case normal:
                    return 5;
                case small:
                    return 1;
            }
            return 0;
        }

        public StarType getStarType() {
            return starType;
        }

        private void shootingShower(ImageView imageView) {

            // 起始点随机范围：starWidthRange * 倍数
            int multiple = 4;
            // 移动起始点 （在 ±2 倍 starWidthRange 内随机）
            int startPointX;
            // Starts anywhere in [-2R, 2R) for R = starWidthRange: R = 356 on a 1080 px screen
            // gives -712 to 711.
            startPointX = -getStarWidthRange(activity) * (multiple / 2)
                    + (getRandom(activity).nextInt(getStarWidthRange(activity) * multiple));

            // 移动终点    (起始点 + 屏幕宽度 + 大星尺寸)
            int endPointX;
            // Travels one screen width plus a big star to the right while dropping a screen height
            // plus two big stars.
            endPointX = getScreenWidth(activity) + getSizeBig(activity) + startPointX;

            // x轴
            ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(imageView, "translationX",
                    startPointX,
                    endPointX);
            final int singleLoopTime = 2000;
            xObjectAnimator.setDuration(singleLoopTime);

            // y轴
            ObjectAnimator yObjectAnimator = ObjectAnimator.ofFloat(imageView, "translationY",
                    0,
                    getScreenHeight(activity) + getSizeBig(activity) * 2);
            yObjectAnimator.setDuration(singleLoopTime);

            // 合并动画
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(xObjectAnimator).after(0);
            animSet.play(yObjectAnimator).after(0);

            // 开始动画
            ShowerActivity.getShowerBackground(activity).addView(imageView);
            // Shooting stars go into cl_shower_background, regular stars into cl_shower.
            animSet.start();

            // Removal is timed to the 2000 ms flight, not tied to the animation's end.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowerActivity.getShowerBackground(activity).removeView(imageView);
                }
            }, singleLoopTime);
        }

        private void starShower(ImageView imageView) {
            // 在 ±starWidthRange 内随机水平偏移
            int offsetX = getRandom(activity).nextInt(getStarWidthRange(activity) * 2)
                    - getStarWidthRange(activity);

            // 为避免2颗星重叠，与上一颗太近时移到另一侧
            if (Math.abs(getLastStarOffsetX(activity) - offsetX) * 2 < getSizeBig(activity)) {
                // A new offset within half a big star of the last one is pushed to the opposite
                // edge: with sizeBig 300, last 100 and offset 180, 80 * 2 = 160 < 300, so the
                // offset becomes -starWidthRange.
                if (getLastStarOffsetX(activity) >= 0) {
                    offsetX = -getStarWidthRange(activity);
                } else {
                    offsetX = getStarWidthRange(activity);
                }
            }
            // Stored after the adjustment, so the next star compares against where this one
            // actually flies.
            setLastStarOffsetX(activity, offsetX);

            // x轴
            ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(imageView, "translationX",
                    offsetX,
                    getScreenWidth(activity) + getSizeBig(activity) + offsetX);
            // Regular stars fall for 4000 ms, twice as long as shooting stars, over the same
            // distance.
            final int singleLoopTime = 4000;
            xObjectAnimator.setDuration(singleLoopTime);

            // y轴
            ObjectAnimator yObjectAnimator = ObjectAnimator.ofFloat(imageView, "translationY",
                    0,
                    getScreenHeight(activity) + getSizeBig(activity) * 2);
            yObjectAnimator.setDuration(singleLoopTime);

            // 合并动画
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(xObjectAnimator).after(0);
            animSet.play(yObjectAnimator).after(0);

            // 开始动画
            ShowerActivity.getShowerLayout(activity).addView(imageView);
            animSet.start();

            // Removes an untapped star when its flight time ends.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowerActivity.getShowerLayout(activity).removeView(imageView);
                }
            }, singleLoopTime);

            // 点击事件
            AnimationDrawable drawable = new AnimationDrawable();
            drawable.setOneShot(true);
            Resources resources = activity.getResources();

            // Burst frames are looked up by the names icon_star_expo_0 to icon_star_expo_2 and
            // play once at 100 ms each; a missing name gives id 0, for which getDrawable throws.
            for (int index = 0; index <= 2; index++) {
                int resId = resources.getIdentifier(String.format(Locale.CHINA, "icon_star_expo_%d", index),
                        "drawable", activity.getPackageName());

                Drawable drawableFrame = resources.getDrawable(resId);
                drawable.addFrame(drawableFrame, 1000 / 10);
            }

            imageView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The listener is dropped first, so a star is scored at most once.
                    imageView.setOnClickListener(null);
                    imageView.setImageDrawable(null);
                    imageView.setBackground(drawable);
                    // Cancelling stops the fall where the star is, so the burst plays at the tap
                    // position.
                    animSet.cancel();
                    drawable.start();
                    // Score, combo count, tap time and hint are updated in that order, so the hint
                    // reads the new count.
                    addScore(Star.this.getOuterActivity(), getScore());
                    increaseStarCount(activity);
                    setLastStarTime(activity, System.currentTimeMillis());
                    updateHintText(activity);
                    // 300 ms covers the three 100 ms burst frames before the view is hidden and
                    // removed.
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setVisibility(View.GONE);
                            ShowerActivity.getShowerLayout(activity).removeView(imageView);
                        }
                    }, 300);
                }
            });

        }

        final ShowerActivity getOuterActivity() {
            return activity;
        }
    }

    /**
     * Static accessors through which Star reads and changes the activity's private state.
     */
    public static boolean isResultPosted(ShowerActivity showerActivity) {
        return showerActivity.resultPosted;
    }

    /**
     * Returns the new total.
     */
    public static int addScore(ShowerActivity showerActivity, int i) {
        return showerActivity.score += i;
    }

    /**
     * Returns the count before the increment; the caller in Star ignores it.
     */
    public static int increaseStarCount(ShowerActivity showerActivity) {
        return showerActivity.starCount++;
    }

    public static long setLastStarTime(ShowerActivity showerActivity, long currentTime) {
        return showerActivity.lastStarTime = currentTime;
    }

    public static void updateHintText(ShowerActivity showerActivity) {
        showerActivity.showHintText();
    }

    /**
     * Regular stars are added to and removed from this layout.
     */
    public static ConstraintLayout getShowerLayout(ShowerActivity showerActivity) {
        return showerActivity.cl_shower;
    }

    /**
     * Shooting stars are added to and removed from this layout.
     */
    public static ConstraintLayout getShowerBackground(ShowerActivity showerActivity) {
        return showerActivity.cl_shower_background;
    }

    public static int getLastStarOffsetX(ShowerActivity showerActivity) {
        return showerActivity.lastStarOffsetX;
    }

    public static int getSizeBig(ShowerActivity showerActivity) {
        return showerActivity.sizeBig;
    }

    public static int getSizeNormal(ShowerActivity showerActivity) {
        return showerActivity.sizeNormal;
    }

    public static int getSizeSmall(ShowerActivity showerActivity) {
        return showerActivity.sizeSmall;
    }

    public static int getStarWidthRange(ShowerActivity showerActivity) {
        return showerActivity.starWidthRange;
    }

    public static Random getRandom(ShowerActivity showerActivity) {
        return showerActivity.random;
    }

    public static int setLastStarOffsetX(ShowerActivity showerActivity, int offsetX) {
        return showerActivity.lastStarOffsetX = offsetX;
    }

    public static int getScreenWidth(ShowerActivity showerActivity) {
        return showerActivity.screenWidth;
    }

    public static int getScreenHeight(ShowerActivity showerActivity) {
        return showerActivity.screenHeight;
    }
}
