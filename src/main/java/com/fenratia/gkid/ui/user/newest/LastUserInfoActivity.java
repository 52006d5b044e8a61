/*
 * Collects the missing parts of a child's profile after first login: birth year and month, and how
 * long the child has studied, chosen from four buttons. The child arrives as JSON under
 * "childBeanJson" and is parsed in initData. It is written back under the same key on save, so
 * edits survive a restore. onCreate fills the labels and buttons from it, and the date dialog and
 * the buttons write into it. The finish button sends it to the server and then opens the main
 * screen; skip opens the main screen without sending.
 */
package com.fenratia.gkid.ui.user.newest;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.utils.DateUtil;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.ToastUtil;
import com.google.gson.Gson;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 在第一次登录的时候需要补齐孩子缺失的信息
 */
public class LastUserInfoActivity extends BaseActivity {
    private static final String TAG = "LastUserInfoActivity";
    private TextView tv_skip;
    private LoginRsp.ChildBean childBean;

    private TextView tv_bir_year, tv_bir_month;
    private RadioButton rb_stu_1, rb_stu_2, rb_stu_3, rb_stu_4;
    private TextView tv_finish;

    /**
     * Formats a millisecond timestamp as year, a dot, then the month with no zero padding, in the
     * device time zone. A timestamp in March gives Calendar month 2, so "2019.3"; October gives
     * "2019.10". The day is not part of the result.
     */
    private String covertBirthday(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);             // 0-11
        int day = calendar.get(Calendar.DAY_OF_MONTH);                   // 1 - 31
        return year + "." + (month + 1);
    }

    /**
     * Starts this screen with the child serialised by Gson under "childBeanJson", the same key
     * initData reads back.
     */
    public static void launchWhenLogin(Activity activity, LoginRsp.ChildBean child) {
        Intent intent = new Intent(activity, LastUserInfoActivity.class);
        intent.putExtra("childBeanJson", new Gson().toJson(child));
        activity.startActivity(intent);
    }

    /**
     * Shows a year-and-month picker dialog. Every date change is written straight into childBean
     * and the two labels, and the OK button only closes the dialog, so closing it in any way keeps
     * the last date scrolled to.
     */
    private void selectBirthday() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_bottom_full);
        View v = View.inflate(this, R.layout.dialog_add_user_birthday, null);
        builder.setView(v);
        DatePicker datePicker = v.findViewById(R.id.datePicker);
        setDatePickerDividerColor(datePicker, getResources().getColor(R.color.blue));
        // Selectable dates run from today back to the same day 30 years earlier.
        datePicker.setMaxDate(new Date().getTime());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -30);
        datePicker.setMinDate(c.getTimeInMillis());

        // 隐藏日期选择器的第三列
        int version = LastUserInfoActivity.getSDKVersionNumber();
        // The third spinner is found by child index: one level down below SDK 11, and two levels
        // down above 14. For SDK 11 to 14 nothing is hidden. A layout that does not match throws,
        // which is logged and leaves that spinner shown.
        try {
            if (version < 11) {
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            } else if (version > 14) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The window is sized after show() to 293 by 400 dp, overriding the layout's own size.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = DisplayUtil.dp2px(this, 293);
        params.height = DisplayUtil.dp2px(this, 400);
        alertDialog.getWindow().setAttributes(params);

        v.findViewById(R.id.tv_ok).setOnClickListener(v1 -> {
            alertDialog.dismiss();
        });

        // With no birthday yet, the picker starts three years before today and that date is stored
        // at once. Closing without scrolling therefore still leaves a birthday set.
        Calendar calendar = Calendar.getInstance();
        if (childBean.getBirthday() > 0) {
            calendar.setTimeInMillis(childBean.getBirthday());
        } else {
            calendar.add(Calendar.YEAR, -3);
            childBean.setBirthday(calendar.getTimeInMillis());
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    Calendar calNow = Calendar.getInstance();
                    calNow.set(year, month, day);
                    childBean.setBirthday(calNow.getTimeInMillis());
                    tv_bir_year.setText(year + "年");
                    tv_bir_month.setText((month + 1) + "月");
                });
    }

    private void updateChildInfo() {
        // The birthday is sent in the "year.month" form from covertBirthday. On success (any
        // answer: a refusal comes as an error, as for the other updateChildInfo callers) the app
        // moves on to the main screen; on failure the user stays here.
        addDisposable(NetworkApi.getInstance()
                .updateChildInfo(childBean.getGender(), childBean.getAvatar(), childBean.getParent_id(), LastUserInfoActivity.this.covertBirthday(childBean.getBirthday()), childBean.getSchool_age(), childBean.getEnglish_name())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    MainActivity.launchWhenLogin(LastUserInfoActivity.this);
                }, error -> {
                    // Errors the shared handler does not take are shown as a short toast.
                    if (!onHandleError(error)) {
                        ToastUtil.showShort(error, "");
                    }
                }));
    }

    public static final int defaultValue = 0;

    /**
     * Parses Build.VERSION.SDK as an integer. If it is not a number the result is 0, which
     * selectBirthday treats as below 11.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_last_user_info;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Saved state is read before the intent, so a restore keeps the user's edits. With
        // neither, an empty ChildBean is used, which onCreate then gives the default birthday and
        // school age.
        String childJson = null;
        if (savedInstanceState != null) {
            childJson = savedInstanceState.getString("childBeanJson");
        } else if (getIntent() != null) {
            childJson = getIntent().getStringExtra("childBeanJson");
        }
        if (!TextUtils.isEmpty(childJson)) {
            childBean = (LoginRsp.ChildBean) JsonUtils.fromJson(childJson, LoginRsp.ChildBean.class);
        } else {
            childBean = new LoginRsp.ChildBean();
        }

    }

    @Override
    public void setListeners() {
        // Each click stream passes only the first click in any second, so a double tap cannot send
        // the update twice or open two dialogs.
        addDisposable(RxView.clicks(tv_skip)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> {
                    MainActivity.launchWhenLogin(LastUserInfoActivity.this);
                }));

        addDisposable(RxView.clicks(tv_finish)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> {
                    LastUserInfoActivity.this.updateChildInfo();
                }));

        // The year label and the month label both open the same dialog.
        addDisposable(RxView.clicks(tv_bir_year)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> {
                    LastUserInfoActivity.this.selectBirthday();
                }));
        addDisposable(RxView.clicks(tv_bir_month)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> {
                    LastUserInfoActivity.this.selectBirthday();
                }));

        // Checking one button unchecks the other three, so school_age holds the checked button's
        // text. The unchecks fire the other listeners with isChecked false, which do nothing.
        rb_stu_1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                rb_stu_2.setChecked(false);
                rb_stu_3.setChecked(false);
                rb_stu_4.setChecked(false);
                childBean.setSchool_age(buttonView.getText().toString());
            }
        });

        rb_stu_2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                rb_stu_1.setChecked(false);
                rb_stu_3.setChecked(false);
                rb_stu_4.setChecked(false);
                childBean.setSchool_age(buttonView.getText().toString());
            }
        });

        rb_stu_3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                rb_stu_1.setChecked(false);
                rb_stu_2.setChecked(false);
                rb_stu_4.setChecked(false);
                childBean.setSchool_age(buttonView.getText().toString());
            }
        });

        rb_stu_4.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                rb_stu_1.setChecked(false);
                rb_stu_2.setChecked(false);
                rb_stu_3.setChecked(false);
                childBean.setSchool_age(buttonView.getText().toString());
            }
        });
    }

    @Override
    public void findViews() {
        super.findViews();
        tv_skip = findViewById(R.id.tv_skip);

        tv_bir_year = findViewById(R.id.tv_bir_year);
        tv_bir_month = findViewById(R.id.tv_bir_month);
        rb_stu_1 = findViewById(R.id.rb_stu_1);
        rb_stu_2 = findViewById(R.id.rb_stu_2);
        rb_stu_3 = findViewById(R.id.rb_stu_3);
        rb_stu_4 = findViewById(R.id.rb_stu_4);

        tv_finish = findViewById(R.id.tv_finish);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // childBean is only set in initData; if it is still null here, the screen is left
        // unfilled.
        if (childBean == null) {
            return;
        }

        // Same default as the picker: a birthday of 0 or less becomes three years before now and
        // is stored, so the labels and a later update carry a real date.
        Calendar calendar = Calendar.getInstance();
        if (childBean.getBirthday() > 0) {
            calendar.setTimeInMillis(childBean.getBirthday());
        } else {
            calendar.add(Calendar.YEAR, -3);
            childBean.setBirthday(calendar.getTimeInMillis());
        }

        String yearStr = DateUtil.getDateToString(childBean.getBirthday(), "yyyy年");
        String monthStr = DateUtil.getDateToString(childBean.getBirthday(), "MM月");

        tv_bir_year.setText(yearStr);
        tv_bir_month.setText(monthStr);

        // Maps older or looser school-age values onto the four button labels and rewrites the
        // stored value to match. For example, "两年以上" checks the fourth button and becomes "两年及以上",
        // while null or any unknown text falls back to the first button, "零基础".
        String schoolAge = childBean.getSchool_age();
        if ("小于半年".equals(schoolAge) || "零基础".equals(schoolAge)) {
            rb_stu_1.setChecked(true);
            childBean.setSchool_age("零基础");
        } else if ("半年".equals(schoolAge)) {
            rb_stu_2.setChecked(true);
            childBean.setSchool_age("半年");
        } else if ("一年".equals(schoolAge)) {
            rb_stu_3.setChecked(true);
            childBean.setSchool_age("一年");
        } else if ("两年".equals(schoolAge) || "两年以上".equals(schoolAge) || "两年及以上".equals(schoolAge)) {
            rb_stu_4.setChecked(true);
            childBean.setSchool_age("两年及以上");
        } else {
            rb_stu_1.setChecked(true);
            childBean.setSchool_age("零基础");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the edited child under the key that initData reads first.
        super.onSaveInstanceState(outState);
        if (childBean != null) {
            outState.putString("childBeanJson", new Gson().toJson(childBean));
        }
    }

    /**
     * 利用反射更改DatePicker的分割线颜色
     */
    public void setDatePickerDividerColor(DatePicker datePicker, int color) {
        // Walks the DatePicker's first child and then that child's first child, taking each child
        // there as a NumberPicker. It replaces each picker's private mSelectionDivider drawable
        // with a ColorDrawable of the given color. Failures to find or set the field are logged
        // and leave the default divider.
        try {
            LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
            LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
            for (int i = 0; i < mSpinners.getChildCount(); i++) {
                NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field pf : pickerFields) {
                    if (pf.getName().equals("mSelectionDivider")) {
                        pf.setAccessible(true);
                        try {
                            ColorDrawable colorDrawable = new ColorDrawable(color);
                            pf.set(picker, colorDrawable);
                        } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                            LogUtil.e(TAG, e);
                        }
                        // Stops scanning the fields once the divider field is found.
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            LogUtil.e(TAG, e);
        }
    }
}
