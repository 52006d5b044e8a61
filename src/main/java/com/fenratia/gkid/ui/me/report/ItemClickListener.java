package com.fenratia.gkid.ui.me.report;

import android.content.Context;
import android.view.View;

import com.fenratia.gkid.ui.base.WebActivity;

/**
 * A week row of WeeklyActivity: opens that week's report page, the page ReportActivity's week rows
 * open.
 */
public class ItemClickListener implements View.OnClickListener {

    private final WeeklyAdapter.Item item;
    private final Context context;

    public ItemClickListener(WeeklyAdapter.Item item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only week rows (entries) carry a report; month headers have no listener.
        if (!(item instanceof WeeklyAdapter.Entry)) {
            return;
        }
        String url = "https://www.learning.example/app/parent-report/week.html?id=" + ((WeeklyAdapter.Entry) item).weekly.getId() + "&from=app";
        WebActivity.launch(context, url, "课程报告");
    }
}
