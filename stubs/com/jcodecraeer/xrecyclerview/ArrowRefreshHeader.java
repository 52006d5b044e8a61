// Stand-in for XRecyclerView's refresh header (com.jcodecraeer:xrecyclerview), which no registry serves.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Row 0 of an XRecyclerView: shown while refreshing, with the time of the last refresh under it;
 * otherwise its content is gone and the row has no height.
 */
public class ArrowRefreshHeader extends LinearLayout {
    private final LinearLayout content;
    private final TextView timeText;
    private boolean refreshTimeVisible;
    private int progressStyle;
    private Date lastRefreshTime;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        TextView statusText = new TextView(context);
        statusText.setText("正在刷新...");
        content.addView(statusText);
        timeText = new TextView(context);
        timeText.setVisibility(GONE);
        content.addView(timeText);
        content.setVisibility(GONE);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshTimeVisible(boolean visible) {
        refreshTimeVisible = visible;
        updateTime();
    }

    /**
     * The style is kept but never used: the spinner stays a plain ProgressBar, unlike
     * XRecyclerView's header, which draws the chosen loading animation.
     */
    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    /**
     * The content appears only once a refresh starts, whereas the library's header grows with the
     * pull and first shows an arrow and a release hint.
     */
    void setRefreshing() {
        updateTime();
        content.setVisibility(VISIBLE);
    }

    void refreshComplete() {
        lastRefreshTime = new Date();
        content.setVisibility(GONE);
    }

    private void updateTime() {
        if (refreshTimeVisible && lastRefreshTime != null) {
            timeText.setText("上次更新时间: " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastRefreshTime));
            timeText.setVisibility(VISIBLE);
        } else {
            timeText.setVisibility(GONE);
        }
    }
}
