// Stand-in for jsbridge's BridgeWebView (com.github.lzyzsd:jsbridge), which no registry serves: a WebView
// that passes the page's messages to the handlers registered by name and sends their answers back, and
// calls the page's handlers.
//
// The page side of this stand-in. Both ways a message is JSON {"handlerName", "data", "callbackId"} and an
// answer is JSON {"responseId": the message's callbackId, "responseData"}.
//   page -> app: the page loads yy://<URL-encoded message or answer> (a message without handlerName goes to
//                the default handler);
//   app -> page: the app loads javascript:WebViewJavascriptBridge.handleMessageFromNative(<message or answer>).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    private static final String TAG = "BridgeWebView";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private long lastCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler handlerName with data; responseCallback (may be null) gets its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (responseCallback != null) {
                String callbackId = "native_" + (++lastCallbackId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
            sendToPage(message);
        } catch (JSONException e) {
            Log.w(TAG, "message not sent", e);
        }
    }

    private void sendToPage(JSONObject message) {
        final String script = "javascript:WebViewJavascriptBridge.handleMessageFromNative(" + message + ");";
        post(() -> loadUrl(script));
    }

    /** Passes one "yy://" message of the page to its handler, or an answer to the callHandler waiting for it. */
    void handleMessage(String url) {
        final JSONObject message;
        try {
            message = new JSONObject(Uri.decode(url.substring(SCHEME.length())));
        } catch (JSONException e) {
            Log.w(TAG, "not a bridge message: " + url, e);
            return;
        }
        CallBackFunction responseCallback = responseCallbacks.remove(message.optString("responseId"));
        if (responseCallback != null) {
            responseCallback.onCallBack(message.optString("responseData", null));
            return;
        }
        BridgeHandler handler = messageHandlers.get(message.optString("handlerName"));
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        final String callbackId = message.optString("callbackId");
        handler.handler(message.optString("data", null), data -> {
            if (callbackId.isEmpty()) {
                return;
            }
            try {
                JSONObject response = new JSONObject();
                response.put("responseId", callbackId);
                response.put("responseData", data);
                sendToPage(response);
            } catch (JSONException e) {
                Log.w(TAG, "answer not sent", e);
            }
        });
    }
}
