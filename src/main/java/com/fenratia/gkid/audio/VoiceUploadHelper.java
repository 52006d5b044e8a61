/*
 * Uploads audio to a server as a multipart POST while the audio is still being produced.
 * chunkUpload stops any earlier upload, opens a pipe, builds a request whose file part reads from
 * that pipe, and enqueues the call on OkHttp. write pushes audio bytes into the pipe from the
 * producing thread. stopUpload closes the write end, and with closeAll also the read end and the
 * call. A token counter, bumped by every stop, ends the body-writing loop of an older upload. The
 * request carries an Authorization fingerprint built from the package name, device id, user number
 * and timestamp.
 */
package com.fenratia.gkid.audio;

import com.fenratia.gkid.App;
import com.fenratia.gkid.network.FeatureManager;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.utils.DateUtil;
import com.fenratia.gkid.utils.DebugUtil;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.SecureSDK;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

public class VoiceUploadHelper {
    private static final String TAG = "VoiceUploadHelper";
    private static volatile VoiceUploadHelper instance;
    private PipedInputStream inputStream;
    private PipedOutputStream outputStream;
    /**
     * Upload generation counter; each stop increments it, so a writeTo loop captured under an
     * older value exits.
     */
    private int token = 0;
    /**
     * Guards creation and closing of the two pipe ends.
     */
    private Object sync = new Object();
    /**
     * Serialized once in the constructor and reused in every upload's form data.
     */
    private String featureReqJson;
    private OkHttpClient client;
    private Call call;

    public static VoiceUploadHelper getInstance() {
        if (instance == null) {
            synchronized (VoiceUploadHelper.class) {
                if (instance == null) {
                    instance = new VoiceUploadHelper();
                }
            }
        }
        return instance;
    }

    private VoiceUploadHelper() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Each of the connect, read and write timeouts is 10 seconds.
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(10L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10L, TimeUnit.SECONDS);
        Gson gson = new Gson();
        featureReqJson = gson.toJson(FeatureManager.getFeatureReq());

        client = clientBuilder.build();
    }

    /**
     * Closing the write end lets the reader reach end of stream, so writeAll in writeTo returns;
     * together with the token bump, that ends the loop. closeStream also closes the read end and
     * cancels the HTTP call.
     */
    private void stopUploadBase(boolean closeStream) {
        token++;
        LogManager.d(TAG, "stopUploadBase() called with: release = [" + closeStream + "]");
        synchronized (sync) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (closeStream) {
            synchronized (sync) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (call != null) {
                try {
                    if (!call.isCanceled() || !call.isExecuted()) {
                        call.cancel();
                    }
                    call = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void stopUpload(boolean closeAll) {
        stopUploadBase(closeAll);

    }

    public synchronized void chunkUpload(final String session_type, String url, final List<String> text, final Callback performUploadCallback) {
        LogManager.i(TAG, "chunkUpload: ");
        // Fully tears down the previous upload, pipe and call included, before new ones are
        // created.
        stopUploadBase(true);
        // Captured after the stop above has bumped the token, so only a later stop invalidates
        // this upload.
        final int startToken = token;
        synchronized (sync) {
            // The pipe holds 256000 bytes; write blocks once it is full until the upload thread
            // reads.
            inputStream = new PipedInputStream(1024 * 250);
            try {
                outputStream = new PipedOutputStream(inputStream);
            } catch (IOException e) {
                // If connecting the pipe fails, outputStream stays null and write silently drops
                // the audio.
                e.printStackTrace();
            }
        }
        // Streams whatever is written to the pipe until the upload is stopped
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("audio");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // writeAll reads the pipe until end of stream; after each pass the token check
                // decides whether to keep streaming.
                while (startToken == token) {
                    sink.writeAll(Okio.buffer(Okio.source(inputStream)));
                    LogManager.i(TAG, "writeTo: ");

                    sink.flush();
                }
                LogManager.i(TAG, "writeTo: exit");
            }

            @Override
            public long contentLength() {

                // An unknown length (-1) makes OkHttp send the body with chunked transfer
                // encoding.
                return -1;
            }
        };
        MultipartBody.Builder builderBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builderBody.addFormDataPart("version", "1.4.5");
        for (String t : text) {
            builderBody.addFormDataPart("text", t);
        }
        builderBody.addFormDataPart("save", "true");
        builderBody.addFormDataPart("event_type", "audio");
        builderBody.addFormDataPart("session_type", session_type);
        builderBody.addFormDataPart("event_id", "32");
        builderBody.addFormDataPart("raw_json_param", featureReqJson);

        LoginRsp loginRsp = App.getInstance().loginRsp;

        // When no login response exists, uid and gkidno are sent as empty strings.
        builderBody.addFormDataPart("uid", loginRsp == null ? "" : ("" + loginRsp.getChild().getId()));
        builderBody.addFormDataPart("gkidno", loginRsp == null ? "" : ("" + loginRsp.getUser().getGkidno()));
        MultipartBody body = builderBody.addFormDataPart("file", "voice.wav", requestBody).build();

        int gkidno = 0;
        if (App.getInstance().loginRsp != null) {
            gkidno = App.getInstance().loginRsp.getUser().getGkidno();
        }
        String udid = DebugUtil.getUDID();
        long timestamp = DateUtil.getCurTimeLong()/1000;
        // The signed string joins package name, device id, gkidno (0 when not logged in) and the
        // timestamp with '&'.
        String args = App.getInstance().getPackageName() + "&" + udid + "&" + gkidno + "&" + timestamp;
        String finger = SecureSDK.fingerprint(App.getInstance().getAssets(), args.getBytes());

        Request request = new Request.Builder().header("Authorization", finger).url(url).post(body).build();
        call = client.newCall(request);
        // The call runs asynchronously; writeTo executes on OkHttp's thread while write is fed
        // from the producer, and the callback receives the response or failure.
        call.enqueue(performUploadCallback);

    }

    public void write(byte[] buffer, int len) {
        try {
            // Reads the field once, so a concurrent stop that nulls it cannot cause a
            // NullPointerException between the check and the write.
            PipedOutputStream out = outputStream;
            if (out != null) {
                out.write(buffer, 0, len);
                out.flush();
            }
        } catch (IOException e) {
            // Writes after the pipe is closed end up here and are only printed.
            e.printStackTrace();
        }
    }


}
