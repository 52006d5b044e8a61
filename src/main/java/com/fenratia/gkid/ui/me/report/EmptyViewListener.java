package com.fenratia.gkid.ui.me.report;

import android.view.View;

import com.fenratia.gkid.ui.main.SwitchTabEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The empty view's button on WeeklyActivity: as on ReportActivity, it switches to the home tab and
 * closes the screen.
 */
public class EmptyViewListener implements View.OnClickListener {

    private final WeeklyActivity activity;

    public EmptyViewListener(WeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new SwitchTabEvent(0));
        activity.finish();
    }
}
