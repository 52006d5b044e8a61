/*
 * Shows one mall item's web page in a JsBridge WebView and answers the page's bridge calls. launch
 * passes the page URL and item id as extras; onCreate reads them and loads the page, and a
 * LoginEvent loads it again. Through the handlers the page can fetch the login token with the item
 * id (only when the current page matches the launch URL's host), open the exchange screen, or have
 * a token echoed back. The page closes when an exchange finishes, and the WebView is paused,
 * resumed and destroyed together with the activity.
 */
package com.fenratia.gkid.ui.me.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.coolindicator.sdk.CoolIndicator;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MallDetailActivity extends BaseActivity {
    private static final String TAG = "MallDetailActivity";

    /**
     * Both extras are read in onCreate; an empty URL leaves the page blank.
     */
    public static void launch(Context context, String url, String itemId) {
        Intent intent = new Intent(context, MallDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("itemId", itemId);
        context.startActivity(intent);
    }

    public CoolIndicator progressIndicator;
    public BridgeWebView webView;

    public String url;
    public String itemId;

    private void registerHandler() {
        LogUtil.i(TAG, "registerHandler()");
        webView.registerHandler("getUserToken", (s, callBackFunction) -> {
            LogUtil.d(TAG, "getUserToken:" + s);

            // The token goes only to pages that pass isLaunchOrigin. For any other page the
            // callback is not invoked, so the page gets no reply.
            if (!isLaunchOrigin(webView.getUrl())) {
                LogUtil.i(TAG, "getUserToken ignored for page outside the item origin");
                return;
            }

            try {
                JSONObject returnToken = new JSONObject();
                // Replies with the login token and the item id, as a JSON object string.
                returnToken.put("token", NetworkApi.getToken());
                returnToken.put("itemId", itemId);
                callBackFunction.onCallBack(returnToken.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, e);
            }
        });

        // Ignores the page's payload and opens the exchange screen for this activity's item id.
        webView.registerHandler("buyNow", (s, callBackFunction) -> {
            // 去兑换：确认订单页
            ExchangeActivity.launch(MallDetailActivity.this, itemId);
        });

        webView.registerHandler("connectHandler", (data, function) -> {
            LogUtil.i(TAG, "connectHandler");

            // Parses the page's JSON and replies with only its token field. optString yields an
            // empty value when the field is missing, and malformed JSON is logged with no reply.
            try {
                JSONObject json = new JSONObject(data);
                String token = json.optString("token");

                JSONObject send = new JSONObject();
                send.put("token", token);
                function.onCallBack(send.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, e);
            }
        });

        // 默认的handler
        webView.setDefaultHandler(new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replaces the default handler set in findViews, so messages with no named handler
                // are only logged.
                Log.i(TAG, "js返回：" + data);
            }
        });
    }

    /**
     * Accepts a page only when its host equals the launch URL's host, ignoring case, and its
     * scheme equals the launch scheme or is https. So with an http launch URL, the same host
     * passes over http or https; with an https launch URL, only https passes. Any other host, or a
     * missing URL, host or scheme, fails.
     */
    private boolean isLaunchOrigin(String pageUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri launch = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        String host = launch.getHost();
        String scheme = page.getScheme();
        if (host == null || !host.equalsIgnoreCase(page.getHost()) || scheme == null) {
            return false;
        }
        return scheme.equalsIgnoreCase(launch.getScheme()) || "https".equalsIgnoreCase(scheme);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent loginEvent) {
        // Reloads the launch URL after a login; nothing happens when the URL is empty.
        LogUtil.d(TAG, "Reload URL: " + url);

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            Log.i(TAG, "URL is empty");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall_detail;
    }

    /**
     * Sets up the progress bar, the bridge client and the web settings. The handlers are
     * registered last, once the bridge client is in place.
     */
    @Override
    public void findViews() {
        progressIndicator = findViewById(R.id.ci_progress);
        progressIndicator.setMax(100);

        webView = findViewById(R.id.wv_content);
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Progress starts with each page load and completes when that load finishes.
                progressIndicator.complete();
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressIndicator.start();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(TAG, url);

                if(url.startsWith("yy://")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                view.loadUrl(url);
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // The bridge relies on JavaScript running in the page.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // Compatibility mode lets the WebView decide, as recent browsers do, whether a secure page
        // may load some insecure subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        registerHandler();
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // webView is used below, so findViews must have run by the time super.onCreate returns.
        url = getIntent().getStringExtra("url");
        itemId = getIntent().getStringExtra("itemId");
        LogUtil.d(TAG, "Load URL: " + url);

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            Log.i(TAG, "URL is empty");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so that the WebView pauses and resumes together with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ExcangeFinishEvent excangeFinishEvent) {
        // Closes the detail page on every finished exchange, whatever showOrder holds;
        // MallActivity decides whether to open the order list.
        finish();
    }
}
