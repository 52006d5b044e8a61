/*
 * Opens a screen through launch that uses the activity_teacher_picture layout and sets up its
 * collapsing toolbar and fixed title.
 */
package com.fenratia.gkid.ui.picture.teacher;

import android.app.Activity;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;

/**
 * 外教精讲
 */
public class TeacherPictureActivity extends BaseActivity {

    public static void launch(Activity activity){
        JsonUtils.startActivity(activity, TeacherPictureActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_teacher_picture;
    }

    @Override
    public void findViews() {
        // The base class finds its views first, so the toolbar calls below have views to act on.
        super.findViews();
        setCollapseToolbarBack(true);
        setToolbarTitle("外教精讲");
    }
}
