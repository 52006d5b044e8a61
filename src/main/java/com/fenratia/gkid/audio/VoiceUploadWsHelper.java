/*
 * Streams recorded speech for evaluation to a server over one OkHttp WebSocket per request,
 * through a lazily created singleton. chunkUpload closes any previous socket, bumps a sequence
 * number, builds a signed request message chosen by evaluation type, opens the socket and sends
 * that message as JSON. After that, write pushes raw audio frames and stopUpload either closes at
 * once or sends a finish message and waits up to about five seconds for the server to end. Socket
 * callbacks compare their captured sequence number with the current one, so events from a replaced
 * socket are dropped. Results and errors go to the VoiceUploadListener and are also recorded
 * through NetworkApi request logging and event tracking, while a static failure count makes
 * getInstance rebuild the HTTP client.
 */
package com.fenratia.gkid.audio;

import android.content.Context;
import android.text.TextUtils;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.utils.AppHelper;
import com.fenratia.gkid.utils.BuildConfigHelper;
import com.fenratia.gkid.utils.DateUtil;
import com.fenratia.gkid.utils.DebugUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.SecureSDK;
import com.fenratia.gkid.utils.eventtrack.EvalEvent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * 评测发送音频的时候，使用这个类即可
 */
public class VoiceUploadWsHelper implements VoiceUploadInterface {
    private static final String TAG = "VoiceUploadWsHelper";
    //线程池
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    //https client连接服务器的一个实体类
    private OkHttpClient client;
    //WebSocket
    private WebSocket webSocket;
    //特性参数的json
    private String featureReqJson;
    //标记当前WebSocket是否有效，用于抛弃新建立之前的WebSocket发过来的数据以及发生的错误
    private int sn = 0;
    /**
     * The request of the latest chunkUpload; the timeout task in stopUpload reads it to tag its
     * tracking event with the uuid and mode.
     */
    private EvalBaseRequest baseRequest;
    /**
     * Shared across sockets: onFailure raises it for a socket that had not finished, any accepted
     * text frame resets it to 0, and getInstance rebuilds the client once it exceeds 3.
     */
    private static int failCount = 0;

    /**
     * Static accessors that read the instance fields of the given helper without taking its lock.
     */
    public static int getSn(VoiceUploadWsHelper helper) {
        return helper.sn;
    }

    public static WebSocket getWebSocket(VoiceUploadWsHelper helper) {
        return helper.webSocket;
    }

    public static EvalBaseRequest getBaseRequest(VoiceUploadWsHelper helper) {
        return helper.baseRequest;
    }

    /**
     * Returns the value it was given, so a caller can set and use the count in one expression.
     */
    public static int setFailCount(int failCount) {
        VoiceUploadWsHelper.failCount = failCount;
        return failCount;
    }

    /**
     * Post-increment: returns the count before it is raised, e.g. 2 is returned and the field
     * becomes 3.
     */
    public static int getAndIncrementFailCount() {
        return failCount++;
    }

    /**
     * Volatile so the double-checked creation below publishes a fully constructed helper to other
     * threads.
     */
    private static volatile VoiceUploadWsHelper instance = null;

    /**
     * The rebuild check sits in the else branch, so it only runs when an instance already exists.
     * Example: four unfinished failures with no message in between take the count 0 to 4; the next
     * call sees 4 > 3 and reInit resets it.
     */
    public static VoiceUploadWsHelper getInstance() {
        if (instance == null) {
            synchronized (VoiceUploadWsHelper.class) {
                if (null == instance) {
                    instance = new VoiceUploadWsHelper();
                }
            }
        } else if (failCount > 3) {
            instance.reInit();
        }
        return instance;
    }

    private VoiceUploadWsHelper() {
        initClient();
    }

    /**
     * Applies 10 second connect, read and write timeouts. The feature parameters are serialized
     * here, so a change in FeatureManager reaches outgoing messages only after the next reInit.
     */
    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        featureReqJson = new Gson().toJson(FeatureManager.getFeatureReq());
        this.client = builder.build();
    }

    /**
     * 重新初始化client与特性参数
     */
    private void reInit() {
        LogUtil.d(TAG, "reInit() called");
        // Resets the count first, so the next getInstance call does not rebuild again before new
        // failures are counted.
        VoiceUploadWsHelper.failCount = 0;
        initClient();
    }

    //关闭连接
    private void stopUploadBase(boolean close) {
        // With close true the socket is cancelled, dropping it at once, and a normal close with
        // code 1000 is still attempted. Nulling the field afterwards turns send and write into
        // no-ops and ends the timeout loop in stopUpload.
        LogUtil.d(TAG, "stopUploadBase() called with: release = [" + close + "]");
        //参数为true时先取消连接，随后总是关闭连接
        if (webSocket != null) {
            try {
                if (close) {
                    webSocket.cancel();
                }
                webSocket.close(1000, "close connection");
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
            webSocket = null;
        }
    }

    @Override
    public synchronized void chunkUpload(final EvalBaseRequest evalBaseRequest, final VoiceUploadListener listener) {
        // Synchronized with stopUpload and write, so audio frames never reach a socket that is
        // half replaced.
        LogUtil.i(TAG, "chunkUpload: ");
        //每次传输开始前都要先关闭上一次的Websocket和服务器连接
        stopUploadBase(true);
        // Raised before the new socket exists, so callbacks of the old one see a mismatch and
        // return early. Example: the old listener captured 4 and sn is now 5.
        final int thisSn = ++sn;
        //当前数据赋值未全局
        baseRequest = evalBaseRequest;
        //当前请求的唯一实例
        final Long requestId = new Random().nextLong();
        //获取App信息
        Context context = AppHelper.getInstance();
        //获取个人信息
        final LoginRsp loginRsp = NetworkApi.getInstance().getLoginRsp();
        //小朋友ID，未登录采用0
        final int gkidNo = loginRsp == null ? 0 : loginRsp.getUser().getGkidno();
        //设备的独立标识码
        final String udid = DebugUtil.getUDID(context);
        //Token的主要成分，当前的秒时间
        final long timestamp = DateUtil.getCurTimeLong() / 1000;
        //用包名、设备号、用户号与时间戳生成鉴权指纹
        String temp = context.getPackageName() + "&" + udid + "&" + gkidNo + "&" + timestamp;
        // The Authorization header is a fingerprint of package name, device id, user number and
        // the current time in seconds, joined by "&"; a logged-out user contributes 0.
        String token = SecureSDK.fingerprint(context.getAssets(), temp.getBytes());
        //创建连接的Url
        String url = null;
        //当前传输的uuid，用于分析
        final String uuid = evalBaseRequest.uuid;
        //创建连接发送数据的Msg
        MsgReq msg;
        //单词评测模式数据
        final int evalMode = evalBaseRequest.getEvalMode();
        // eval has no break and falls into evalPhoneme: it gets the eval URL and the shared text
        // fields, and evalPhoneme then replaces the URL and adds phonemes. An unknown type returns
        // here after the previous socket was already closed and sn raised, so no socket is open.
        switch (evalBaseRequest.evalType) {
            case eval:
                //评测方式的方式网络接口
                url = NetworkApi.getInstance().getUrlEval();
                //与音素评测共用下面的数据组装
            case evalPhoneme:
                // Both evaluation types must be EvalRequest instances, and bias must be a
                // ChoiceRequest; any other class makes the cast throw.
                final EvalRequest request = (EvalRequest) evalBaseRequest;
                MsgEvalReq waysData = new MsgEvalReq(); //实例化 评测方式。。的网络数据
                waysData.setText(request.refText);
                waysData.setIs_correction(request.isCorrection);
                waysData.setKeywords(request.keywords);
                //音素评测使用单独的接口并附带音素
                if (evalBaseRequest.evalType == EvalType.evalPhoneme) {
                    url = NetworkApi.getInstance().getUrlEvalPhoneme();
                    waysData.setPhonemes(request.phonemes);
                }
                //完成网络层的数据处理，发给msg，最终编织成为json等待发送
                msg = waysData;
                break;
            case bias:
                url = NetworkApi.getInstance().getUrlDecodeBias();
                final ChoiceRequest choiceReq = (ChoiceRequest) evalBaseRequest;
                MsgBiasReq biasReq = new MsgBiasReq();
                biasReq.setText(choiceReq.words);
                try {
                    // A target index outside the word list is logged and the target stays unset;
                    // the message is still sent.
                    biasReq.setTarget(choiceReq.words.get(choiceReq.target));
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
                msg = biasReq;
                break;
            default:
                LogUtil.e(TAG, "chunkUpload: invalid evalType = " + evalBaseRequest.evalType);
                return;
        }
        //填充公共字段
        msg.setGkidno(loginRsp == null ? "" : ("" + loginRsp.getUser().getGkidno()));
        msg.setSave(true);
        msg.setSession_type(evalBaseRequest.sessionType);
        msg.setUid(loginRsp == null ? "" : ("" + loginRsp.getChild().getId()));
        msg.setVersion(BuildConfigHelper.VERSION_NAME);
        msg.setRaw_json_param(featureReqJson);
        // This JSON is kept for request logging; send serializes the same message again for the
        // socket.
        final String msgJsonStr = new Gson().toJson(msg);
        //评测的网络部分数据处理后，就可以进行评测记录
        NetworkApi.startRequest(requestId, url, "POST", msgJsonStr);
        //创建并响应连接的服务器网络
        Request webSocketRequest = new Request.Builder()
                .header("Authorization", token)
                .url(url)
                .build();
        // Each socket gets its own listener object, so finished and lastMessage belong to one
        // request only.
        webSocket = client.newWebSocket(webSocketRequest, new WebSocketListener() {
            //finished标记的主要是此次websocket
            boolean finished = false; //当前这个websocket是否已经完成
            // Most recent accepted text frame. If the socket closes or fails before a finished
            // frame, it is handed to the listener as the result with flag 1 instead of 0.
            String lastMessage;

            /**
             * 已经关闭此次WebSocket的返回
             * @param webSocket 当前WebSocket
             * @param code
             * @param reason
             */
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                LogUtil.d(TAG, "onClosed() called with: webSocket = [" + webSocket + "], code = [" + code + "], reason = [" + reason + "]");
                LogUtil.d(TAG, "onClosed() called with: thisSn = [" + thisSn + "], sn = [" + sn + "]");
                if (sn != thisSn) {
                    LogUtil.d(TAG, "onClosed: previous websocket, not need process");
                    return;
                }

                // Closed before a final frame: the last partial frame counts as the result; with
                // none, the close reason becomes the error, with a default text when the server
                // gave none.
                if (!finished && listener != null) {
                    //当前websocket未完成，且listener不为空
                    if (!TextUtils.isEmpty(lastMessage)) {
                        //已收到过消息，把最后一条作为结果
                        listener.onMessage(lastMessage, 1);
                        NetworkApi.endRequestSuccess(requestId, lastMessage, msgJsonStr);
                    } else {
                        if (TextUtils.isEmpty(reason)) {
                            reason = "Connection closed!";
                        }
                        listener.onError(new Exception(reason));
                        NetworkApi.endRequestFail(requestId, reason, code, msgJsonStr, reason);
                    }
                }
                finished = true;
            }

            /**
             * 服务器发起关闭时的回调
             * @param webSocket
             * @param code
             * @param reason
             */
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                LogUtil.d(TAG, "onClosing() called with: webSocket = [" + webSocket + "], code = [" + code + "], reason = [" + reason + "]");
                LogUtil.d(TAG, "onClosing() called with: thisSn = [" + thisSn + "], sn = [" + sn + "]");
                if (sn != thisSn) {
                    LogUtil.d(TAG, "onClosing: previous websocket, not need process");
                    return;
                }
                if (!finished && listener != null) {
                    if (!TextUtils.isEmpty(lastMessage)) {
                        listener.onMessage(lastMessage, 1);
                        NetworkApi.endRequestSuccess(requestId, lastMessage, msgJsonStr);
                    } else {
                        if (TextUtils.isEmpty(reason)) {
                            reason = "Connection closing!";
                        }
                        listener.onError(new Exception(reason));
                        NetworkApi.endRequestFail(requestId, reason, code, msgJsonStr, reason);
                    }
                }
                finished = true;
                // Server-initiated close also closes and cancels on this side; sn matches here, so
                // the field still refers to this socket unless it was already cleared.
                stopUpload(true);
            }

            /**
             * 当前阶段WebSocket服务失败的回调
             * @param webSocket 当前的WebSocket
             * @param t 错误返回信息
             * @param response 与服务器的响应
             */
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                LogUtil.d(TAG, "onFailure() called with: webSocket = [" + webSocket + "], t = [" + t + "], response = [" + response + "]");
                LogUtil.d(TAG, "onFailure() called with: thisSn = [" + thisSn + "], sn = [" + sn + "]");
                if (sn != thisSn) {
                    LogUtil.d(TAG, "onFailure: previous websocket, not need process");
                    return;
                }
                // Only failures before a finished result count towards the client rebuild in
                // getInstance.
                if (!finished) {
                    getAndIncrementFailCount();
                }
                if (!finished && listener != null) {
                    //当前websocket还没有异常等，且listener还没有被置为空
                    if (!TextUtils.isEmpty(lastMessage)) {
                        //如果上一次中有数据的话，那么就延用上一次的传输数据
                        listener.onMessage(lastMessage, 1);
                        NetworkApi.endRequestSuccess(requestId, lastMessage, msgJsonStr);
                    } else {
                        // Listener errors are Exceptions, so any other Throwable is wrapped with
                        // its message and cause kept.
                        if (t instanceof Exception) {
                            listener.onError((Exception) t);
                        } else {
                            listener.onError(new Exception(t.getMessage(), t));
                        }
                        // Transport failures are logged with a fixed code 400 and the throwable
                        // class name as the cause.
                        NetworkApi.endRequestFail(requestId, t.toString(), 400, msgJsonStr, t.getClass().getName());
                    }
                }
            }

            /**
             * 连接服务器并成功连上后，这一阶段WebSocket收到服务器传过来的数据
             * @param webSocket
             * @param text
             */
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                LogUtil.d(TAG, "onMessage() called with: webSocket = [" + webSocket + "], text = [" + text + "]");
                LogUtil.d(TAG, "onMessage() called with: thisSn = [" + thisSn + "], sn = [" + sn + "]");
                if (sn != thisSn) {
                    LogUtil.d(TAG, "onMessage: previous websocket, not need process");
                    return;
                }
                // Frames arriving after a final result or error are ignored.
                if (finished) {
                    LogUtil.d(TAG, "already finished!");
                    return;
                }
                lastMessage = text;
                //收到有效消息，失败计数清零
                setFailCount(0);
                try {
                    WsResult result = new Gson().fromJson(text, WsResult.class);
                    // Any non-200 ret ends the session, and so does a 200 with the finished flag.
                    // Example: ret 200 and not finished is a partial result that goes to the
                    // listener with flag 0 while the socket stays open; ret 500 is tracked as
                    // fail_by_server, delivered, and the socket is closed.
                    finished = result.getRet() != 200 || result.isFinished();
                    if (result.getRet() == 200 && result.isFinished()) {
                        EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(), new EvalEvent()
                                .setStage("success")
                                .setUuid(uuid)
                                .setMode(evalMode));
                    } else if ( result.getRet() != 200) {
                        EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(), new EvalEvent()
                                .setStage("fail_by_server")
                                .setUuid(uuid)
                                .setMode(evalMode)
                                .setRetcode(result.getRet()));
                    }
                    if (listener != null) {
                        //当前listener 可以接收消息
                        if (result.getRet() == 200 && result.isFinished() && result.getVersion() != null
                                && result.getVersion().getResponse_delay() > 0) {
                            // The server may ask for a delayed final result: response_delay is in
                            // seconds, so 1.5 waits 1500 ms on a new thread. finished is already
                            // true, so frames that arrive in the meantime are dropped.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        //按服务端要求延迟返回结果
                                        Thread.sleep((long) (result.getVersion().getResponse_delay() * 1000.0));
                                    } catch (InterruptedException e) {
                                        LogUtil.e(TAG, e);
                                    }
                                    LogUtil.d(TAG, "after sleep: thisSn = [" + thisSn + "], sn = [" + sn + "]");
                                    // A new chunkUpload during the wait raises sn, so this result
                                    // is discarded instead of reaching the listener of the new
                                    // request.
                                    if (sn != thisSn) {
                                        LogUtil.d(TAG, "after sleep: previous websocket, not need process");
                                        return;
                                    }
                                    //当完成请求等待处理延时到来后
                                    if (listener != null) {
                                        listener.onMessage(text, 0);
                                    }
                                    stopUpload(true);
                                }
                            }).start();
                        } else {
                            //当前并未延时处理
                            listener.onMessage(text, 0);
                            if (result.getRet() != 200 || result.isFinished()) { //当为非正确处理回复的时候，或者已经完成就finish
                                stopUpload(true);
                            }
                        }
                    } else {
                        //listener已经为null
                        if (result.getRet() != 200 || result.isFinished()) { //当为非正确处理回复的时候，或者已经完成就finish
                            stopUpload(true);
                        }
                    }
                    // Logs the request as ended when the final frame arrives, even when delivery
                    // to the listener is still delayed.
                    if (result.getRet() != 200 || result.isFinished()) { //当为非正确处理回复的时候，或者已经完成就finish
                        NetworkApi.endRequestSuccess(requestId, text, msgJsonStr);
                    }
                } catch (JsonSyntaxException e) {
                    finished = true;
                    EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(), new EvalEvent()
                            .setStage("end_by_client")
                            .setUuid(uuid)
                            .setMode(evalMode)
                            .setCause("invalid message"));
                    if (listener != null) {
                        listener.onError(e);
                    }
                    stopUpload(true);
                    NetworkApi.endRequestFail(requestId, text, 400, msgJsonStr, JsonSyntaxException.class.getName());
                }
            }

            /**
             * 当前WebSocket已经完成与网络服务器点连接等过程
             * @param webSocket
             * @param response
             */
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                LogUtil.d(TAG, "onOpen() called with: webSocket = [" + webSocket + "], response = [" + response + "]");
                LogUtil.d(TAG, "onOpen() called with: thisSn = [" + thisSn + "], sn = [" + sn + "]");
                // Only records tracking; it runs without the sn check, so an opening socket that
                // was already replaced is still counted.
                EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(), new EvalEvent()
                        .setStage("websocket_open")
                        .setUuid(uuid)
                        .setMode(evalMode));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames from the server are logged and otherwise ignored.
                super.onMessage(webSocket, bytes);
                LogUtil.d(TAG, "onMessage() bytes called with: webSocket = [" + webSocket + "], bytes = [" + bytes + "]");
                LogUtil.d(TAG, "onMessage() bytes called with: thisSn = [" + thisSn + "], sn = [" + sn + "]");
            }
        });
        // Sent right after newWebSocket returns; OkHttp queues outgoing messages until the
        // handshake completes, so the request message goes ahead of any audio written later.
        send(msg);
    }

    /**
     * Serializes and queues the message; with no socket it does nothing, and send errors are only
     * logged.
     */
    public void send(MsgReq msg) {
        try {
            if (webSocket != null) {
                String sentence = new Gson().toJson(msg);
                webSocket.send(sentence);
                LogUtil.d(TAG, "send: message = " + sentence);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    @Override
    public synchronized void stopUpload(boolean release) {
        // true closes and cancels the socket at once; false asks the server to finish and lets the
        // server's final frame or close end the session.
        if (release) {
            //当前这个WebSocket连接完成
            stopUploadBase(release);
        } else {
            //先发送一个 结束上传的业务到服务器
            MsgFinishReq finish = new MsgFinishReq();
            finish.setFinished(true);
            send(finish);
            //记下当前sn，超时后若仍是同一连接则强制关闭
            final int tmpSn = sn;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // 500 steps of 10 ms, about five seconds. The loop exits early when sn changes
                    // or the socket is cleared by a final frame, a server close or another stop.
                    for (int i = 0; i < 5000; i += 10) {
                        if (tmpSn != sn || webSocket == null) {
                            //连接已更换或已关闭
                            break;
                        }
                        try {
                            //睡眠0.01s
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            LogUtil.e(TAG, e);
                        }
                        // i reaches 4990 after the 500th sleep, the last step, so the session is
                        // treated as stalled.
                        if (i >= 4990) { //当为最后一个的时候都还没有处理完成，久当做通信死了吧
                            // The check and the close run under the helper lock, so a chunkUpload
                            // that starts at this moment cannot have its new socket closed by this
                            // stale timeout.
                            synchronized (VoiceUploadWsHelper.this) {
                                if (tmpSn == sn && webSocket != null) { //通信服务没有走结束状态
                                    LogUtil.i(TAG, "time out not receive response");
                                    try {
                                        if (baseRequest != null) {
                                            EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(),
                                                    new EvalEvent()
                                                    .setStage("end_by_client_timeout")
                                                    .setUuid(baseRequest.uuid)
                                                    .setMode(baseRequest.getEvalMode()));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The call nests inside the held lock, which Java monitors
                                    // allow because they are reentrant.
                                    stopUpload(true);
                                }
                            }
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public synchronized void write(byte[] bytes, int len) {
        try {
            if (webSocket != null) {
                ByteString byteString = ByteString.of(bytes, 0, len);
                webSocket.send(byteString);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }
}
