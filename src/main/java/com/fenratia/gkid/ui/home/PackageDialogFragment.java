/*
 * Builds the bottom panel from a SmartCourseRsp: a two-column grid of levels from PackageAdapter
 * and a three-column grid of that level's plans from PlanAdapter. The fragment is the click
 * callback for both adapters. A level tap swaps the plan list, and either tap goes through
 * refreshButton to redraw price, schedule and purchase button. The purchase button either opens
 * login or hands the selected level, plan index and course to HomePayActivity. Closing from the
 * back key or a tap on ll_content runs out_anim first and dismisses only when it ends.
 */
package com.fenratia.gkid.ui.home;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.ui.base.BaseDialogFragment;
import com.fenratia.gkid.ui.login.LoginSelectActivity;
import com.fenratia.gkid.utils.GkidUtils;
import com.google.gson.Gson;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Bottom panel for picking a level and then a plan. The bottom bar shows price, schedule and the
 * purchase button for the current plan. The response and course are set by newInstance and kept
 * in the saved state, so a recreated dialog has them.
 */
public class PackageDialogFragment extends BaseDialogFragment implements PackageAdapter.ItemClickCallBack, PlanAdapter.ItemClickCallBack {
    private static final String TAG = "PackageDialogFragment";
    private SmartCourseRsp smartCourseRsp;
    private CourseListRsp.AvailableCourseBean courseBean;
    private PackageAdapter packageAdapter;
    private PlanAdapter planAdapter;
    private Animation in_anim;
    private Animation out_anim;

    private View ll_content;
    private ConstraintLayout cl_content;

    private RecyclerView rv_plan;
    private TextView tv_price;
    private TextView tv_plan_time;
    private TextView tv_label;
    private TextView tv_label_note;
    private LinearLayout ll_purchase;

    /**
     * The setters store into plain fields rather than fragment arguments; onSaveInstanceState and
     * onCreate carry them across recreation.
     */
    public static PackageDialogFragment newInstance(SmartCourseRsp rsp, CourseListRsp.AvailableCourseBean bean) {
        return new PackageDialogFragment().setSmartCourseRsp(rsp).setCourseBean(bean);
    }

    public PackageDialogFragment setSmartCourseRsp(SmartCourseRsp smartCourseRsp) {
        this.smartCourseRsp = smartCourseRsp;
        return this;
    }

    public PackageDialogFragment setCourseBean(CourseListRsp.AvailableCourseBean courseBean) {
        this.courseBean = courseBean;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only a recreated fragment has a bundle. The response comes back from its Gson JSON
            // and the course as the Serializable stored by onSaveInstanceState.
            smartCourseRsp = new Gson().fromJson(savedInstanceState.getString("smartCourseRspJson"), SmartCourseRsp.class);
            courseBean = (CourseListRsp.AvailableCourseBean) savedInstanceState.getSerializable("courseBean");
        }
        // Called in onCreate so the frameless style is set before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentStyle);
        // Loaded once: in_anim plays when the views are set up and out_anim on every animated
        // close.
        in_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
        out_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both fields each time; the course must be Serializable to go through
        // putSerializable.
        outState.putString("smartCourseRspJson", new Gson().toJson(smartCourseRsp));
        outState.putSerializable("courseBean", courseBean);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window windows = getDialog().getWindow();
        // Removes the dimming the dialog window would otherwise draw behind the panel.
        windows.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only the press (ACTION_DOWN) of back is consumed and turned into the animated close;
            // other keys return false and get the dialog's normal handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (getDialog().isShowing()) {
                    dismissWithAnim();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public final void findViews(View root) {

        // Requires at least one level, since levels.get(0) below supplies the fallback plan list.
        List<SmartCourseRsp.MenuPageBean.LevelsBean> levels = smartCourseRsp.getMenu_page().getLevels();
        RecyclerView rv_package = root.findViewById(R.id.rv_package);
        rv_package.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv_package.setItemAnimator(new DefaultItemAnimator());
        packageAdapter = new PackageAdapter();

        rv_package.setAdapter(packageAdapter);
        // Assigned before setDefaultLevel, which walks menuPage's levels to find the default.
        packageAdapter.menuPage = smartCourseRsp.getMenu_page();
        packageAdapter.notifyDataSetChanged();

        // 默认选择
        int default_level = smartCourseRsp.getMenu_page().getDefault_level();
        packageAdapter.setDefaultLevel(default_level);
        // Starts with the first level's plans, then switches to the first level whose number
        // equals default_level, if there is one: the level setDefaultLevel selected.
        List<SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean> plans = levels.get(0).getPlans();
        for (SmartCourseRsp.MenuPageBean.LevelsBean levelsBean : levels) {
            if (levelsBean.getLevel() == default_level) {
                plans = levelsBean.getPlans();
                break;
            }
        }


        rv_plan = root.findViewById(R.id.rv_plan);
        rv_plan.setItemAnimator(new DefaultItemAnimator());
        planAdapter = new PlanAdapter();
        rv_plan.setAdapter(planAdapter);
        rv_plan.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv_plan.setItemAnimator(new DefaultItemAnimator());
        // A new PlanAdapter starts at index 0, so the first plan of the chosen level is selected.
        planAdapter.setPlans(plans);

        tv_price = root.findViewById(R.id.tv_price);
        tv_plan_time = root.findViewById(R.id.tv_plan_time);
        tv_label = root.findViewById(R.id.tv_label);
        tv_label_note = root.findViewById(R.id.tv_label_note);

        ll_content = root.findViewById(R.id.ll_content);
        cl_content = root.findViewById(R.id.cl_content);
        cl_content.startAnimation(in_anim);
        ll_purchase = root.findViewById(R.id.ll_purchase);
        // Matches the plan adapter's selection, index 0 in a fresh adapter; the chosen level must
        // have at least one plan.
        refreshButton(plans.get(0));

    }


    @Override
    public final void setListeners() {
        // Both adapters call back into this fragment; the two onItemClick overloads are told apart
        // by parameter type.
        packageAdapter.setClickCallBack(this);
        planAdapter.setClickCallBack(this);
        // A tap on ll_content closes the panel with the exit animation; taps within one second of
        // the last handled one are dropped.
        addDisposable(RxView.clicks(ll_content).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            dismissWithAnim();
        }));
        addDisposable(RxView.clicks(ll_purchase).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            // Without a login response only the login screen opens and the panel stays open.
            // Otherwise HomePayActivity gets the selected level, the plan position and the course,
            // and the panel is dismissed without animation.
            if (App.getInstance().loginRsp == null) { //未登录
                LoginSelectActivity.launch(getActivity());
            } else {
                HomePayActivity.launch(getActivity(), 1, packageAdapter.getSelectedData(), planAdapter.getSelected_index(), courseBean);
                dismiss();
            }
        }));
    }

    public void dismissWithAnim() {
        // The listener is set again on each call, so dismiss runs once out_anim finishes on
        // cl_content rather than at once.
        out_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cl_content.startAnimation(out_anim);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_select_cuorse;
    }

    @Override
    public void onItemClick(SmartCourseRsp.MenuPageBean.LevelsBean item) {

        // setPlans keeps the plan adapter's selected index while the new level has that many
        // plans (else the first plan), so the bar shows the plan at that index in the new list.
        planAdapter.setPlans(item.getPlans());
        refreshButton(planAdapter.getSelectedData());

    }

    @Override
    public void onItemClick(SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean item) {
        // The plan adapter has already stored the tapped position, so the bar and the later
        // purchase use the same plan.
        refreshButton(item);
    }


    private void refreshButton(SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean item) {
        // The plan's gui and its button must be present, since they are dereferenced directly.
        SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean.GuiBean.ButtonBean button = item.getGui().getButton();

        // The server-side enabled flag decides whether the purchase area reacts to taps.
        ll_purchase.setEnabled(button.isEnabled());
        tv_label.setText(button.getLabel());
        tv_label_note.setText(button.getLabel_note());

        // An empty or null note hides the note view and enlarges the label to 17; with a note the
        // label shrinks to 15 and the note is shown.
        if (TextUtils.isEmpty(button.getLabel_note())) {
            tv_label.setTextSize(17);
            tv_label_note.setVisibility(View.GONE);

        } else {
            tv_label.setTextSize(15);
            tv_label_note.setVisibility(View.VISIBLE);
        }

        // 价格也一起设置了
        tv_price.setText("¥" + GkidUtils.getPrice(item.getPrice()));
        // The schedule line comes from the plan's gui, not from its period.
        tv_plan_time.setText(item.getGui().getLabel_schedule());

    }
}
