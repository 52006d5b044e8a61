/*
 * About page: findViews turns on the toolbar back button, sets the title, and writes the build's
 * version name after a "V" into tv_version.
 */
package com.fenratia.gkid.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.BuildConfigHelper;

/**
 * "About" from the settings screen: the app's version.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Starter that needs only an Activity; no extras are passed.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void findViews() {
        super.findViews();
        setCollapseToolbarBack(true);
        setToolbarTitle("关于我们");

        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText("V" + BuildConfigHelper.VERSION_NAME);
    }
}
