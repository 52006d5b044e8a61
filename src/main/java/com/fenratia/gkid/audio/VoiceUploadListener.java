/*
 * Receives text results with codes, or failures, from chunked evaluation uploads.
 */
package com.fenratia.gkid.audio;

/**
 * 上传分片评测回调
 */
public interface VoiceUploadListener {
    void onMessage(String text, int code);
    void onError(FailResult result);
    void onError(Exception e);
}
