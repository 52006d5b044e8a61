/*
 * The singleton keeps at most one pending Session, which is both the VadRecordHelper listener and
 * the VoiceUploadWsHelper listener for one request. start ends any pending session, swaps which
 * session is registered with the recorder, then starts recording with the new one. A session moves
 * through onStart (opens the socket), onFrame (streams and saves audio), onStop (sends the end of
 * audio) and onMessage (parses replies). Every way out, whether success, failure or cancel, goes
 * through finish, whose done flag lets only the first through and which drops the singleton's
 * reference to the session.
 */
package com.fenratia.gkid.audio;

import android.content.Context;
import android.text.TextUtils;

import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.Gson;

/**
 * 课程里的语音评测与选词。VadRecordHelper 录音，检测到说话后经 VoiceUploadWsHelper 把音频流式发给评测服务，
 * 同时把这段音频存成请求的 dstPath（wav，VadRecordFileHelper）；说话结束后通知服务器音频已发完，
 * 服务器的最终结果解析为 EvalResult / ChoiceResult 交给请求的 listener。
 * 一次只进行一个请求：新的请求或 cancelEval 悄悄结束尚未得到结果的上一个请求（它的 listener 不再收到回调）。
 * 出错时 listener 也总会收到一个结果对象，其中带着错误码。
 */
public class GkidEval implements VoiceEval {
    private static final String TAG = "GkidEval";

    /**
     * 录音、连接或结果解析失败；服务器返回的错误用它的 ret 作错误码
     */
    public static final int ERR_FAILED = -1;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile GkidEval instance = null;

    // 尚未得到结果的请求
    private Session session;
    // 最近一次请求，仍登记在 VadRecordHelper 的监听者中
    private Session lastSession;

    public static GkidEval getInstance() {
        if (instance == null) {
            synchronized (GkidEval.class) {
                if (instance == null) {
                    instance = new GkidEval();
                }
            }
        }
        return instance;
    }

    private GkidEval() {
    }

    /**
     * 提前建好录音（含 VAD）与评测连接的客户端；不调用时在第一次评测时建立。
     */
    @Override
    public void init(Context context, boolean enginerLog) throws RuntimeException {
        // Only the two helper singletons are created here.
        VadRecordHelper.getInstance();
        VoiceUploadWsHelper.getInstance();
    }

    @Override
    public void startEval(EvalRequest evalRequest) throws RuntimeException {
        start(evalRequest);
    }

    @Override
    public void startChoice(ChoiceRequest choiceRequest) throws RuntimeException {
        start(choiceRequest);
    }

    private synchronized void start(EvalBaseRequest request) {
        LogUtil.d(TAG, "start() called with: evalType = [" + request.evalType + "], dstPath = [" + request.dstPath + "]");
        // The old session is finished first so a late server reply for it cannot reach its
        // listener, and its socket is closed only if onStart had opened one.
        Session previous = session;
        if (previous != null) {
            previous.cancel();
            if (previous.uploading) {
                VoiceUploadWsHelper.getInstance().stopUpload(true);
            }
        }
        // The listener set is changed only while no recording runs: a finished session stays
        // registered (and ignores callbacks) until the next request or cancelEval.
        VadRecordHelper.getInstance().stopRecord(100);
        // lastSession is removed here, not session, because a session that already finished is
        // cleared from session but stays registered with the recorder.
        if (lastSession != null) {
            VadRecordHelper.getInstance().getListenerManager().remove(lastSession);
        }
        session = new Session(request);
        lastSession = session;
        // The new session becomes the recorder listener through this call, and the silence,
        // duration and VAD limits all come from the request.
        VadRecordHelper.getInstance().startRecord(request.silenceTimeout, request.voiceMinMills, request.voiceMaxMills,
                request.enableVad, request.vadStopLimit, session);
    }

    /**
     * 结束录音：还没检测到说话时，已录下的音频仍作为一段说话发出，随后等待服务器的结果。
     */
    @Override
    public void stopEval() {
        LogUtil.d(TAG, "stopEval() called");
        VadRecordHelper.getInstance().forceStopVad();
    }

    /**
     * 立即停止录音并关闭评测连接，未得到结果的请求不再回调。
     */
    @Override
    public void cancelEval() {
        LogUtil.d(TAG, "cancelEval() called");
        Session current;
        synchronized (this) {
            current = session;
            // session is nulled first, so when current.cancel reaches clearSession there is
            // nothing left to clear, and the upload is closed even when no session was pending.
            session = null;
            VadRecordHelper.getInstance().stopRecord(100);
            if (lastSession != null) {
                VadRecordHelper.getInstance().getListenerManager().remove(lastSession);
                lastSession = null;
            }
        }
        VoiceUploadWsHelper.getInstance().stopUpload(true);
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * Compares identity so a late finish of an older session cannot clear a newer one: after start
     * replaces A with B, A's finish leaves session pointing at B.
     */
    private synchronized void clearSession(Session finished) {
        if (session == finished) {
            session = null;
        }
    }

    /**
     * 一次请求：作为录音监听者接收 VadRecordHelper 的回调，作为上传监听者接收服务器的消息。
     */
    private class Session implements RecordListener, VoiceUploadListener {
        private final EvalBaseRequest request;
        /**
         * Null when the request has no dstPath, and in that case every file call below is skipped
         * and nothing is saved.
         */
        private final VadRecordFileHelper fileHelper;
        // 检测到说话后才打开评测连接
        private volatile boolean uploading = false;
        // 说话已结束，录音文件已写好
        private volatile boolean stopped = false;
        // listener 已得到结果或错误
        private volatile boolean done = false;

        Session(EvalBaseRequest request) {
            this.request = request;
            if (TextUtils.isEmpty(request.dstPath)) {
                fileHelper = null;
            } else {
                fileHelper = new VadRecordFileHelper();
                fileHelper.setDstPath(request.dstPath);
            }
        }

        @Override
        public void onStart(float discardRate) {
            // Voice detected after a result or a cancel is ignored, so a finished session never
            // reopens the socket.
            if (done) {
                return;
            }
            LogUtil.d(TAG, "onStart() voice detected, discardRate = [" + discardRate + "]");
            if (fileHelper != null) {
                fileHelper.onVoiceStart(discardRate);
            }
            uploading = true;
            VoiceUploadWsHelper.getInstance().chunkUpload(request, this);
        }

        @Override
        public boolean onFrame(byte[] buffer, int len) {
            // Frames that arrive before voice detection are neither uploaded nor saved, and every
            // frame, including ignored ones, returns true.
            if (uploading && !done) {
                if (fileHelper != null) {
                    fileHelper.onFrame(buffer, len);
                }
                VoiceUploadWsHelper.getInstance().write(buffer, len);
            }
            return true;
        }

        @Override
        public void onVolume(int volume) {
        }

        /**
         * 说话结束：写好 wav，告诉服务器音频已发完并等待结果。
         */
        @Override
        public void onStop() {
            // With no voice detected there is no open socket to finish, so the call does nothing.
            if (done || !uploading) {
                return;
            }
            stopped = true;
            LogUtil.d(TAG, "onStop() voice stopped, waiting for the result");
            if (fileHelper != null) {
                fileHelper.onVoiceStop();
            }
            // Unlike the true passed by start and cancelEval, false here is followed by waiting
            // for the server's final message in onMessage.
            VoiceUploadWsHelper.getInstance().stopUpload(false);
        }

        /**
         * code 1：连接关闭前收到的最后一条消息，当作最终结果。
         */
        @Override
        public void onMessage(String text, int code) {
            if (done) {
                return;
            }
            WsResult wsResult;
            try {
                wsResult = new Gson().fromJson(text, WsResult.class);
            } catch (Exception e) {
                // A reply Gson cannot parse fails the request with ERR_FAILED.
                fail(ERR_FAILED, e);
                return;
            }
            if (wsResult == null) {
                fail(ERR_FAILED, new Exception("Empty message"));
            } else if (wsResult.getRet() != 200) {
                // Any ret other than 200 becomes the error code, so ret 500 gives the listener
                // error code 500.
                fail(wsResult.getRet(), new Exception(text));
            } else if (wsResult.isFinished() || code == 1) {
                succeed(text);
            }
        }

        @Override
        public void onError(FailResult result) {
            fail(result.getErr_code(), new Exception(result.getErr_msg()));
        }

        @Override
        public void onError(Exception e) {
            fail(ERR_FAILED, e);
        }

        /**
         * Returns true to exactly one caller: done is tested and set under the session's own lock,
         * then the singleton's reference is cleared outside it.
         */
        private boolean finish() {
            synchronized (this) {
                if (done) {
                    return false;
                }
                done = true;
            }
            clearSession(this);
            return true;
        }

        private void succeed(String text) {
            Object result;
            // The reply is parsed before finish, so a parse failure can still reach fail and the
            // listener gets an error rather than nothing.
            try {
                if (request instanceof EvalRequest) {
                    EvalResult evalResult = new Gson().fromJson(text, EvalResult.class);
                    // Marked final whatever the reply says, since a code 1 message is accepted
                    // even when its own finished flag is false.
                    evalResult.setFinished(true);
                    result = evalResult;
                } else {
                    ChoiceResult choiceResult = new Gson().fromJson(text, ChoiceResult.class);
                    choiceResult.setFinished(true);
                    result = choiceResult;
                }
            } catch (Exception e) {
                fail(ERR_FAILED, e);
                return;
            }
            if (!finish()) {
                return;
            }
            LogUtil.d(TAG, "succeed() called with: text = [" + text + "]");
            if (request instanceof EvalRequest) {
                EvalListener listener = ((EvalRequest) request).listener;
                if (listener != null) {
                    listener.onSuccess((EvalResult) result);
                }
            } else if (request instanceof ChoiceRequest) {
                ChoiceListener listener = ((ChoiceRequest) request).listener;
                if (listener != null) {
                    listener.onSuccess((ChoiceResult) result);
                }
            }
        }

        /**
         * Ends the session without calling the listener, and an unfinished recording is handed to
         * onError with null so the partial file is dropped.
         */
        void cancel() {
            if (!finish()) {
                return;
            }
            LogUtil.d(TAG, "cancel() called");
            if (fileHelper != null && !stopped) {
                fileHelper.onError(null);
            }
        }

        void fail(int errCode, Exception e) {
            if (!finish()) {
                return;
            }
            LogUtil.d(TAG, "fail() called with: errCode = [" + errCode + "], e = [" + e + "]");
            if (fileHelper != null && !stopped) {
                // 说话没结束就失败：丢掉未写完的录音
                fileHelper.onError(e);
            }
            if (request instanceof EvalRequest) {
                EvalListener listener = ((EvalRequest) request).listener;
                if (listener != null) {
                    EvalResult result = new EvalResult();
                    // An eval error carries only the code, and its other fields keep their
                    // defaults.
                    result.setErr_code(errCode);
                    listener.onError(e, result);
                }
            } else if (request instanceof ChoiceRequest) {
                ChoiceListener listener = ((ChoiceRequest) request).listener;
                if (listener != null) {
                    ChoiceResult result = new ChoiceResult();
                    // A choice error is marked finished with choice -1 and carries the code and
                    // the exception's message as a FailResult.
                    result.choice = -1;
                    result.setFinished(true);
                    result.setError(new FailResult(errCode, e.getMessage()));
                    listener.onError(e, result);
                }
            }
        }
    }
}
