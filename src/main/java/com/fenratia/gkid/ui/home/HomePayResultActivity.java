/*
 * Shows the confirmation screen after a course purchase. launch serializes the chosen level to
 * JSON and passes it with a plan index. initData reads that pair back from the saved state or the
 * intent, parses it with Gson and picks the plan. findViews writes the course line from levelsBean
 * and plansBean. setListeners makes the button close the screen. onSaveInstanceState stores the
 * same two keys again, so a recreated activity rebuilds the same plan.
 */
package com.fenratia.gkid.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HomePayResultActivity extends BaseActivity {
    public static final String TAG = "HomePayResultActivity";
    private TextView tv_course;
    private TextView tv_add_teacher;
    /**
     * Passed between screens and saved state only as a Gson JSON string under "levelsBeanJson",
     * never as a parcelable.
     */
    private SmartCourseRsp.MenuPageBean.LevelsBean levelsBean;
    private SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean plansBean;
    private int planIndex;


    @Override
    public int getLayoutId() {
        return R.layout.activity_home_pay_result;
    }


    /**
     * The extra keys "levelsBeanJson" and "planIndex" must match the ones initData and
     * onSaveInstanceState use. planIndex is a position in levelsBean's plans list.
     */
    public static void launch(Activity activity, SmartCourseRsp.MenuPageBean.LevelsBean levelsBean, int planIndex) {
        Intent intent = new Intent(activity, HomePayResultActivity.class);
        intent.putExtra("levelsBeanJson", new Gson().toJson(levelsBean));
        intent.putExtra("planIndex", planIndex);
        activity.startActivity(intent);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When levelsBean is null no JSON is stored, so a recreated activity finds no string in
        // initData and finishes.
        if (levelsBean != null)
            outState.putString("levelsBeanJson", new Gson().toJson(levelsBean));
        outState.putInt("planIndex", planIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        String levelsBeanJson = null;
        // Saved state wins over the intent. When the intent carries no planIndex, getIntExtra
        // falls back to 0, the first plan.
        if (savedInstanceState != null) {
            levelsBeanJson = savedInstanceState.getString("levelsBeanJson");
            planIndex = savedInstanceState.getInt("planIndex");

        } else if (getIntent() != null) {
            levelsBeanJson = getIntent().getStringExtra("levelsBeanJson");
            planIndex = getIntent().getIntExtra("planIndex", 0);
        }
        // Malformed JSON is only printed. levelsBean then stays null and the check below closes
        // the screen.
        if (levelsBeanJson != null) {
            try {
                levelsBean = new Gson().fromJson(levelsBeanJson, SmartCourseRsp.MenuPageBean.LevelsBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        if (levelsBean == null) {
            Log.e(TAG, "initData: levelsBeanJson == null");
            finish();
            return;
        }

        // planIndex is used as a list position, so it must lie within 0 to plans.size() - 1.
        plansBean = levelsBean.getPlans().get(planIndex);

        if (plansBean == null) {
            Log.e(TAG, "initData: plansBean == null");
            finish();
        }

    }

    @Override
    public final void findViews() {
        super.findViews();
        tv_course = findViewById(R.id.tv_course);
        tv_add_teacher = findViewById(R.id.tv_add_teacher);
        // A screen closed by initData has no course to show.
        if (plansBean == null) {
            return;
        }

        // Example: course_type "trial-reading" selects the trial label and any other value selects
        // the system label. The level's display name is appended and fills the %s; the plan's
        // period fills %d as a week count. Locale.CHINA governs how the number is written.
        tv_course.setText(String.format(Locale.CHINA, "您已购买%s %d周课程",
                (isTrialCourse(levelsBean.getCourse_type()) ? "GKid英语体验课" : "GKid英语系统课") + levelsBean.getDisplay_name(),
                plansBean.getPeriod()));
    }

    @Override
    public final void setListeners() {
        super.setListeners();

        // throttleFirst passes the first tap and drops further taps for one second; each tap that
        // passes only closes this screen.
        addDisposable(RxView.clicks(tv_add_teacher).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            finish();
        }));
    }

    private boolean isTrialCourse(String course_display_name) {
        // The call runs on the literal, so a null course type gives false rather than an
        // exception.
        return "trial-reading".equals(course_display_name);
    }
}
