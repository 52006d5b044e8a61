/*
 * Tracks which tabs and menu entries should show a red badge for the current user. The badge flags
 * and the last server counters are stored as JSON in shared preferences, under keys that end in
 * the user number. compare raises flags when server counters grow, and update clears one flag,
 * saves, and emits on a BehaviorSubject. listenObject maps those emissions into the stream that
 * the constructor subscribes to, and the drawable helpers build the badge images.
 */
package com.fenratia.gkid.utils;

import android.app.Application;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.RedDotStatus;
import com.fenratia.gkiduibase.R;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;

public class RedDotManager {
    public static final String TAG = "RedDotManager";

    private static RedDotManager instance;

    /**
     * These values index viewArr in the order the constructor adds its ImageViews, and they select
     * the flag that update clears; None matches no case.
     */
    public static final int CourseTab = 0;
    public static final int MeTab = 1;
    public static final int MeTabCourse = 2;
    public static final int MeTabCoupon = 3;
    public static final int MeTabPurchase = 4;
    public static final int MeCorrection = 5;
    public static final int CourseCorrection = 6;
    public static final int None = -1;

    /**
     * These flags are not transient, so Gson writes them in save() and reads them back in
     * getInstance().
     */
    public boolean newCard;
    public boolean newMe;
    public boolean newCourse;
    public boolean newCoupon;
    public boolean newPurchase;
    public boolean newMeCorrection;
    public boolean newCourseCorrection;

    /**
     * Marking the views and the subject transient keeps them out of the saved JSON, so only the
     * flags persist.
     */
    public transient ArrayList<View> viewArr;

    /**
     * Emits on update, login, logout and reloadServer; as a BehaviorSubject it replays its latest
     * emission to a new subscriber.
     */
    private transient BehaviorSubject sync = BehaviorSubject.create();

    /**
     * Adds seven ImageViews in the same order as the type constants, then subscribes to
     * listenObject so that each sync emission reaches RedDotViewInitConsumer and errors go to
     * RedDotErrorLogger.
     */
    private RedDotManager() {
        Application context = AppHelper.getInstance();
        viewArr = new ArrayList<>();
        ImageView course = new ImageView(context);
        viewArr.add(course);
        ImageView me = new ImageView(context);
        viewArr.add(me);
        ImageView mineCourse = new ImageView(context);
        viewArr.add(mineCourse);
        ImageView mineCouponCards = new ImageView(context);
        viewArr.add(mineCouponCards);
        ImageView mineMyPurchased = new ImageView(context);
        viewArr.add(mineMyPurchased);
        ImageView mineCorrection = new ImageView(context);
        viewArr.add(mineCorrection);
        ImageView homeCorrection = new ImageView(context);
        viewArr.add(homeCorrection);

        listenObject().subscribe(new RedDotViewInitConsumer(this,
                course, me, mineCourse, context, mineCouponCards, mineMyPurchased, mineCorrection), RedDotErrorLogger.INSTANCE);
    }

    /**
     * Loads the singleton once per process from the JSON saved for the current user number,
     * building a fresh instance with all flags false when nothing usable is stored; since it is
     * cached, a later change of user does not reload it.
     */
    public static RedDotManager getInstance() {
        synchronized (RedDotManager.class) {
            if (instance == null) {
                String json = SharedPreferencesHelper.getString(AppHelper.getInstance(), "red_dot_manager" + gkidno(), "");
                LogUtil.d(TAG, json);
                instance = new Gson().fromJson(json, RedDotManager.class);
                if (instance == null) {
                    instance = new RedDotManager();
                }
            }

            return instance;
        }
    }

    /**
     * This suffix goes on every preference key, so before login all state lives under "non-login",
     * apart from each user's state.
     */
    private static String gkidno() {
        LoginRsp loginRsp = NetworkApi.getInstance().getLoginRsp();
        if (loginRsp == null) {
            return "non-login";
        } else {
            return loginRsp.getUser().getGkidno() + "";
        }
    }

    /**
     * Reads the stored server counters; on first use it creates a default RedDotStatus and writes
     * it back so later reads find it.
     */
    public static RedDotStatus remoteStatus() {
        synchronized (RedDotManager.class) {
            String json = SharedPreferencesHelper.getString(AppHelper.getInstance(), "remote_red_dot" + gkidno(), "");
            RedDotStatus status = new Gson().fromJson(json, RedDotStatus.class);
            if (status == null) {
                status = new RedDotStatus();
                String jsons = new Gson().toJson(status);
                SharedPreferencesHelper.saveString(AppHelper.getInstance(), "remote_red_dot" + gkidno(), jsons);
            }
            return status;
        }
    }

    public static void saveRemoteStatus(RedDotStatus status) {
        synchronized (RedDotManager.class) {
            String jsons = new Gson().toJson(status);
            SharedPreferencesHelper.saveString(AppHelper.getInstance(), "remote_red_dot" + gkidno(), jsons);
        }
    }

    public void save() {
        synchronized (RedDotManager.class) {
            SharedPreferencesHelper.saveString(AppHelper.getInstance(), "red_dot_manager" + gkidno(), new Gson().toJson(this));
        }
    }

    /**
     * Each counter raises its flags only when the server value exceeds the stored one, and the
     * stored value then advances. Example: stored coupon 3 and server 5 set newCoupon and newMe
     * and store 5; a later call with 5 sets nothing.
     */
    public void compare(RedDotStatus server) {
        RedDotStatus local = remoteStatus();
        LogUtil.d(TAG, "local: " + new Gson().toJson(local) + ", server: " + new Gson().toJson(server));
        if (server.getCard() > local.getCard()) {
            newCard = true;
            local.setCard(server.getCard());
        }
        if (server.getCoupon() > local.getCoupon()) {
            newCoupon = true;
            newMe = true;
            local.setCoupon(server.getCoupon());
        }
        if (server.getPurchase_exp() > local.getPurchase_exp()) {
            newCourse = true;
            newPurchase = true;
            newMe = true;
            local.setPurchase_exp(server.getPurchase_exp());
        }
        // A new correction also lights the course tab through newCard.
        if (server.getCorrection() > local.getCorrection()) {
            newCourseCorrection = true;
            newMeCorrection = true;
            newCard = true;
            local.setCorrection(server.getCorrection());
        }
        // Only counters and the timestamp are written here; the flags stay in memory until save()
        // runs, and nothing is emitted on sync.
        local.setTimestamp(DateUtil.getCurTimeLong());
        saveRemoteStatus(local);
    }

    public Observable<RedDotManager> listenObject() {
        return sync.flatMap(new RedDotSyncMapper(this));
    }

    /**
     * An unknown type such as None clears nothing but still saves and emits.
     */
    public void update(int type) {
        switch (type) {
            case CourseTab:
                newCard = false;
                break;
            case MeTab:
                newMe = false;
                break;
            case MeTabCourse:
                newCourse = false;
                break;
            case MeTabCoupon:
                newCoupon = false;
                break;
            case MeTabPurchase:
                newPurchase = false;
                break;
            case MeCorrection:
                newMeCorrection = false;
                break;
            case CourseCorrection:
                newCourseCorrection = false;
                break;
        }

        save();
        LogUtil.d(TAG, "update signal send");
        // Because save() ran first, a subscriber reacting to this signal finds the cleared flag
        // already stored.
        sync.onNext(1);
    }

    /**
     * type must be 0 to 6. The shared view is detached from any parent so the caller can add it
     * elsewhere; when it has no parent, the resulting exception is swallowed.
     */
    public View getView(int type) {
        View view = viewArr.get(type);
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        } catch (Exception ignored) {
        }
        return view;
    }

    /**
     * Returns a filled rounded shape whose eight corner radii are all 5 dp, painted in a fixed
     * ARGB colour.
     */
    public Drawable bigDotDrawable() {
        View dot = new View(AppHelper.getInstance());
        dot.setBackgroundResource(R.color.red);

        int width = DisplayUtil.dp2px(AppHelper.getInstance(), 5);
        float[] outters = {width, width, width, width, width, width, width, width};
        RectF r1 = new RectF(0, 0, 0, 0);
        float innerWidth = width;
        float[] inners = {innerWidth, innerWidth, innerWidth, innerWidth, innerWidth, innerWidth, innerWidth, innerWidth};
        RoundRectShape roundRectShape = new RoundRectShape(outters, r1, inners);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(-182741);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * When bigger is true it returns a 2.5 dp rounded shape in bigDotDrawable's colour; otherwise
     * it returns the arrow_small image.
     */
    public Drawable smallDotDrawable(boolean bigger) {
        if (bigger) {
            int width = DisplayUtil.dp2px(AppHelper.getInstance(), 2.5f);
            float[] outters = {width, width, width, width, width, width, width, width};
            RectF r1 = new RectF(0, 0, 0, 0);
            float innerWidth = width;
            float[] inners = {innerWidth, innerWidth, innerWidth, innerWidth, innerWidth, innerWidth, innerWidth, innerWidth};
            RoundRectShape roundRectShape = new RoundRectShape(outters, r1, inners);
            ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
            drawable.getPaint().setColor(-182741);
            drawable.getPaint().setStyle(Paint.Style.FILL);
            return drawable;
        } else {
            return AppHelper.getInstance().getResources().getDrawable(R.mipmap.arrow_small);
        }
    }

    public Drawable newDrawable() {
        return AppHelper.getInstance().getResources().getDrawable(R.mipmap.new_tabbar);
    }

    public void login() {
        LogUtil.d(TAG, "login");
        sync.onNext(1);
    }

    /**
     * Resets the stored timestamp to zero, keeping the counters, then signals; reloadServer
     * repeats these steps.
     */
    public void logout() {
        RedDotStatus status = remoteStatus();
        status.setTimestamp(0L);
        saveRemoteStatus(status);
        LogUtil.d(TAG, "logout");
        sync.onNext(1);
    }

    public void reloadServer() {
        RedDotStatus status = remoteStatus();
        status.setTimestamp(0L);
        saveRemoteStatus(status);
        LogUtil.d(TAG, "logout");
        sync.onNext(1);
    }
}
