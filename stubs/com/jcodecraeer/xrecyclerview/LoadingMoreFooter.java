// Stand-in for XRecyclerView's load-more footer (com.jcodecraeer:xrecyclerview), which no registry serves.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Last row of an XRecyclerView: shown while the next page loads; otherwise its content is gone and the row has no height. */
public class LoadingMoreFooter extends LinearLayout {
    private final LinearLayout content;
    private int progressStyle;

    public LoadingMoreFooter(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        content.addView(text);
        content.setVisibility(GONE);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    void setLoading(boolean loading) {
        content.setVisibility(loading ? VISIBLE : GONE);
    }
}
