/*
 * Declares how recorded evaluation audio is sent in chunks: start with a request and listener,
 * write bytes, then stop.
 */
package com.fenratia.gkid.audio;

/**
 * 评测音频录音流的输出统一处理类
 */
public interface VoiceUploadInterface {

    enum EvalType {
        eval,
        evalPhoneme,
        bias
    }

    void chunkUpload(EvalBaseRequest evalBaseRequest, VoiceUploadListener listener);
    void write(byte[] data, int length);
    void stopUpload(boolean immediately);
}
