/*
 * Shows the head-teacher card for each class of the current child and lets the user switch between
 * classes. onCreate fetches the class list, fills the title bar with one monitor label per class
 * in list order, and shows the class whose monitor type matches the optional "type" extra, or else
 * the first class. updateClass fills the teacher and class views and stores currentClass, which
 * the copy button reads. switchDisplay hides the content and action areas and restores the default
 * title when there is no class to show. The two bottom actions post a SwitchTabEvent and close the
 * screen.
 */
package com.fenratia.gkid.ui.me.teacher;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Clazz;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.main.SwitchTabEvent;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.widget.EmptyView;
import com.fenratia.gkid.widget.SelectableTitleBar;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MyTeacherActivity extends BaseActivity {

    private static final String TAG = "MyTeacherActivity";
    private SelectableTitleBar title_bar;
    private EmptyView ev_empty;
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_sub_title;
    private ImageView iv_qr_code;
    private TextView tv_class_name;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private TextView tv_copy_wechart;
    private TextView tv_my_course;
    private LinearLayout ll_action;
    private LinearLayout ll_content;

    /**
     * Replaced by each loaded list; title bar item positions index into it, because the labels are
     * built in the same order.
     */
    private List<Clazz> classes = new ArrayList<>();
    /**
     * Class on display, or null when there is none; the copy button does nothing while it is null.
     */
    private Clazz currentClass;


    /**
     * The "type" extra is put only for a non-empty monitorType, so onCreate reads null for both
     * null and "" and then falls back to the first class.
     */
    public static void launch(Context context, @Nullable String monitorType) {
        Intent intent = new Intent(context, MyTeacherActivity.class);
        if (!TextUtils.isEmpty(monitorType)) {
            intent.putExtra("type", monitorType);
        }

        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // setToolbarTitle uses title_bar, which findViews assigns, so findViews must have run
        // before this line.
        setToolbarTitle(getString(R.string.title_my_teacher));

        LoginRsp.ChildBean child = App.getInstance().getChild();
        // Without a child no request is sent; the content and action areas are hidden and the
        // default title is kept.
        if (child == null) {
            switchDisplay(false);
            return;
        }

        String monitorType = getIntent().getStringExtra("type");
        LogManager.i(TAG, "onCreate() monitorType : " + String.valueOf(monitorType));

        // Errors are only printed, and the views keep their current state.
        addDisposable(NetworkApi.getInstance().getClazz(child.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(classList -> {
                    classes = classList;
                    // For an empty list the empty view is shown; foundClazz then returns null, and
                    // updateClass hides the content again through switchDisplay.
                    if (classes.isEmpty()) {
                        ev_empty.show();

                        ll_content.setVisibility(View.GONE);
                        ll_action.setVisibility(View.GONE);
                    } else {
                        ev_empty.hide();

                        ll_content.setVisibility(View.VISIBLE);
                        ll_action.setVisibility(View.VISIBLE);
                    }
                    // One label per class in classList order, so the title bar's item position
                    // equals the index into classes that the click listener uses.
                    List<String> labels = new ArrayList<>(classList.size());
                    for (Clazz item : classList) {
                        labels.add(item.getMonitor_label());
                    }
                    title_bar.setData(labels);
                    updateClass(foundClazz(classList, monitorType));
                }, Throwable::printStackTrace));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_teacher;
    }

    @Override
    public final void findViews() {
        super.findViews();
        title_bar = findViewById(R.id.title_bar);
        ev_empty = findViewById(R.id.ev_empty);
        // The empty view's button posts tab 0 and closes this screen.
        ev_empty.init(R.mipmap.img_noteacher, "没有班主任", "购买课程后加入班级绑定专属班主任", v -> {
            EventBus.getDefault().post(new SwitchTabEvent(0));
            finish();
        });

        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_name);
        tv_sub_title = findViewById(R.id.tv_sub_title);
        iv_qr_code = findViewById(R.id.iv_qr_code);
        tv_class_name = findViewById(R.id.tv_class_name);
        tv_start_date = findViewById(R.id.tv_start_date);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_copy_wechart = findViewById(R.id.tv_copy_wechart);
        tv_my_course = findViewById(R.id.tv_my_course);
        ll_action = findViewById(R.id.ll_action);
        ll_content = findViewById(R.id.ll_content);
    }

    @Override
    public final void setListeners() {
        title_bar.setBackListener(v -> finish());
        title_bar.setItemClickListener((parent, view, position, id) -> updateClass(classes.get(position)));
        // throttleFirst passes the first click and drops further clicks for 3 seconds, so quick
        // taps copy and toast only once; the copied text is the current teacher's getWechat_id
        // value.
        addDisposable(RxView.clicks(tv_copy_wechart).throttleFirst(3, TimeUnit.SECONDS).subscribe(unit -> {
            if (currentClass != null) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", currentClass.getTeacher().getWechat_id());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), R.string.text_copy_tip, Toast.LENGTH_SHORT).show();
            }
        }));
        // Same throttle pattern with a 1-second window; posts tab 1 and closes this screen.
        addDisposable(RxView.clicks(tv_my_course).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            EventBus.getDefault().post(new SwitchTabEvent(1));
            finish();
        }));
    }

    @Override
    public final void setToolbarTitle(String title) {
        title_bar.setTitle(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The title bar sees the key first; when it returns true, the superclass handling is
        // skipped.
        if (title_bar.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void updateClass(Clazz clazz) {
        // currentClass is set before the null check so that a null class also clears it.
        this.currentClass = clazz;
        if (clazz == null) {
            switchDisplay(false);
            return;
        }

        // The title becomes the class's monitor label, which is the same text as its title bar
        // item.
        setToolbarTitle(clazz.getMonitor_label());

        GlideUtils.showCircleImage(iv_avatar, clazz.getTeacher().getAvatar_url());

        tv_name.setText(clazz.getTeacher().getName());
        // Each of these texts is a resource template filled with one value through String.format.
        tv_sub_title.setText(String.format(getString(R.string.text_teacher_title), clazz.getTeacher().getWechat_id()));
        GlideUtils.showSquareRoundImage(iv_qr_code, clazz.getTeacher().getWechat_barcode_url());

        tv_class_name.setText(clazz.getName());

        tv_start_date.setText(String.format(getString(R.string.text_start_time), clazz.getStart_date()));
        tv_end_date.setText(String.format(getString(R.string.text_end_time), clazz.getEnd_date()));

        switchDisplay(true);
    }

    private void switchDisplay(boolean enable) {
        ll_content.setVisibility(enable ? View.VISIBLE : View.GONE);
        ll_action.setVisibility(enable ? View.VISIBLE : View.GONE);
        // Only hiding resets the title; showing keeps the label that updateClass set.
        if (!enable) {
            setToolbarTitle(getString(R.string.title_my_teacher));
        }
    }

    /**
     * Returns the class whose monitor type equals monitorType. Example: with classes A (type "x")
     * and B (type "y"), "y" gives B, while "z", null or "" give A; a null or empty list gives
     * null.
     */
    private Clazz foundClazz(List<Clazz> classList, String monitorType) {
        if (classList == null || classList.isEmpty()) {
            return null;
        }

        if (TextUtils.isEmpty(monitorType)) {
            return classList.get(0);
        }

        for (Clazz item : classList) {
            if (item.getMonitor_type().equals(monitorType)) {
                return item;
            }
        }
        
        return classList.get(0);
    }
}
