/*
 * Full-area placeholder in a ScrollView that switches between three states: loading (progress bar
 * only), error (icon, description and retry button), and hidden. initView inflates
 * layout_network_abnormal into this view and caches the children that the state methods toggle.
 * showAbnormal picks its description from the type of the Throwable it gets, and setRetry attaches
 * the caller's handler to the retry button so it can start loading again.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.LogUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkAbnormalView extends ScrollView {

    private static final String TAG = "NetworkAbnormalView";

    private ProgressBar pb_loading;
    private ImageView iv_icon;
    private TextView tv_description;
    private TextView tv_retry;

    public NetworkAbnormalView(Context context) {
        super(context);
        initView(context);
    }

    public NetworkAbnormalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NetworkAbnormalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_network_abnormal, this);
        pb_loading = findViewById(R.id.pb_loading);
        iv_icon = findViewById(R.id.iv_icon);
        tv_description = findViewById(R.id.tv_description);
        tv_retry = findViewById(R.id.tv_retry);
    }

    /**
     * Makes this view visible as well as the progress bar, so it also works after hide() has been
     * called.
     */
    public void startLoading() {
        setVisibility(VISIBLE);
        pb_loading.setVisibility(VISIBLE);
        iv_icon.setVisibility(GONE);
        tv_description.setVisibility(GONE);
        tv_retry.setVisibility(GONE);
    }

    /**
     * UnknownHostException, ConnectException and SocketTimeoutException get the network-specific
     * message; any other Throwable, or null (where instanceof is false), gets the generic one.
     * Exceptions thrown while updating the views are caught and passed to LogUtil.e with TAG
     * instead of being rethrown.
     */
    public void showAbnormal(Throwable ex) {
        try {
            setVisibility(VISIBLE);
            pb_loading.setVisibility(GONE);
            iv_icon.setVisibility(VISIBLE);
            tv_description.setVisibility(VISIBLE);
            tv_retry.setVisibility(VISIBLE);
            if (ex instanceof UnknownHostException || ex instanceof ConnectException || ex instanceof SocketTimeoutException) {
                tv_description.setText("网络连接断开啦，请检查网络后重试哦！");
            } else {
                tv_description.setText("出错啦，请稍后重试哦！");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Replaces any earlier retry listener and returns this view so the call can be chained.
     */
    public NetworkAbnormalView setRetry(OnClickListener listener) {
        tv_retry.setOnClickListener(listener);
        return this;
    }
}
