/*
 * Hosts an embedded web page in a JsBridge WebView, loading the URL and title passed in the
 * intent. findViews sets up the WebView client, settings and bridge handlers, then onCreate loads
 * the URL. Messages the page sends through the "connectHandler" bridge handler are parsed into
 * native actions, generic interactions and share requests, and h5CallH5 calls handlers registered
 * by the page. The screen subscribes to the event bus and reloads the same URL whenever a
 * LoginEvent arrives. Subclasses can override registerHandler and onH5Interaction to change how
 * page messages are handled.
 */
package com.fenratia.gkid.ui.base;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.utils.LogManager;
import com.google.gson.Gson;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Describe: 内置Web基础界面，其他Web依据该界面来处理。
 */
public class WebActivity extends BaseActivity {

    private static final String TAG = "WebActivity";

    private ImageView iv_back;
    private TextView tv_title;
    protected BridgeWebView webView;
    /**
     * Container that addViewToContent adds extra views to.
     */
    protected FrameLayout contentLayout;

    /**
     * Title passed in the intent; when empty, the page's own title is shown once it finishes
     * loading.
     */
    protected String title;
    protected String url;

    private HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();

    public static void launch(Context context, String url, @Nullable String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        // The title is applied before the URL check, so it is shown even when nothing is loaded.
        setToolbarTitle(title);
        url = getIntent().getStringExtra("url");
        LogManager.d(TAG, "Load URL: " + url);
        if (TextUtils.isEmpty(url)) {
            LogManager.i(TAG, "URL is empty");
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Loads the stored URL again and does nothing when it is empty; used when the login state
     * changes.
     */
    protected final void reloadUrl() {
        LogManager.d(TAG, "Reload URL: " + url);
        if (TextUtils.isEmpty(url)) {
            LogManager.i(TAG, "URL is empty");
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void findViews() {
        super.findViews();
        contentLayout = findViewById(R.id.fl_content);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        webView = findViewById(R.id.wv_content);
        // This default handler is replaced by the one set in registerHandler at the end of this
        // method.
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, url);
                // URLs with this prefix go to BridgeWebViewClient so the bridge can handle them;
                // every other URL is loaded in this same WebView and the system browser is not
                // opened.
                if (url.startsWith("yy://")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {// 在当前WebView中加载
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // super is called first so the bridge client's own page-finished handling still
                // runs before the title is updated.
                super.onPageFinished(view, url);
                if (TextUtils.isEmpty(title)) {
                    tv_title.setText(view.getTitle());
                }
            }
        });

        // 设置webView属性
        WebSettings settings = webView.getSettings();
        // 设置与Js交互的权限
        settings.setJavaScriptEnabled(true);
        // 设置DOM存储
        settings.setDomStorageEnabled(true);
        // 设置文件访问权限
        settings.setAllowFileAccess(true);
        // 设置缓存模式
        settings.setAppCacheEnabled(true);

        // 适配5.0不允许http和https混合使用情况
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21; compatibility mode lets HTTPS pages
            // load some HTTP content.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Called last, after the client and settings are in place; subclasses that override it
        // replace the default handlers.
        registerHandler();
    }

    protected void registerHandler() {
        /** 注册供js调用的处理器 */
        webView.registerHandler("connectHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "js返回：" + data);
                // Each message goes through all three parsers; the interaction and config paths
                // act only when their parser returns a non-null result.
                H5NativeInteraction.parse(WebActivity.this, data);
                H5DoingInteraction interaction = H5DoingInteraction.parse(data);
                if (interaction != null) {
                    onH5Interaction(interaction);
                }
                H5ConfigInteraction config = H5ConfigInteraction.parse(data);
                // A config with android_config equal to "share" opens the share sheet with
                // android_param as its argument; other values are ignored here.
                if (config != null && "share".equals(config.getAndroid_config())) {
                    ShareFragment.newInstance(config.getAndroid_param()).show(getSupportFragmentManager(), "share");
                }
            }
        });
        /** 初始化 */
        Log.d(TAG, "init");
        webView.setDefaultHandler(new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "js返回：" + data);
            }
        });
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        addDisposable(RxView.clicks(iv_back).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> finish()));
    }

    /**
     * H5 要求客户端执行的动作（保存图片、分享），子类可改为自己的处理
     */
    public void onH5Interaction(H5DoingInteraction interaction) {
        // The default does the action itself, with this activity as context.
        interaction.action(this);
    }

    /**
     * 调用 H5 注册的 handlerName 处理器，data 以 JSON 传给 H5，H5 的返回交给 callBack
     */
    public void h5CallH5(String handlerName, Map<String, Object> data, CallBack callBack) {
        // The map is turned into a JSON string with Gson before it is sent; callBack may be null,
        // in which case the page's reply is only logged.
        webView.callHandler(handlerName, new Gson().toJson(data), new CallBackFunction() {
            @Override
            public void onCallBack(String response) {
                Log.d(TAG, handlerName + " H5返回：" + response);
                if (callBack != null) {
                    callBack.onCallBack(response);
                }
            }
        });
    }

    public interface CallBack {
        void onCallBack(String data);
    }

    @Override
    protected boolean busRegister() {
        // Returning true registers this screen on the event bus so that Event receives LoginEvent.
        return true;
    }

    /**
     * 登录状态变了，页面内容可能不同，重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        // Runs on the main thread, as the subscription requires, since loadUrl must be called on
        // the UI thread.
        reloadUrl();
    }

    @Override
    public final void setToolbarTitle(String title) {
        tv_title.setText(title);
    }

    protected final void addViewToContent(View view) {
        // contentLayout is null until findViews has run.
        if (null != contentLayout) {
            contentLayout.addView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, so no call may use webView after this
        // point.
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity and unregisters the receiver, matching the
        // calls in onResume.
        webView.onPause();
        headsetPlugReceiver.unregister(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        headsetPlugReceiver.register(getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not handled here, so it falls through to the base class; only the volume
        // keys are consumed, adjusting the stream chosen by MediaPlayerHelper.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
