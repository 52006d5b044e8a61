package com.fenratia.gkid.audio;

/**
 * VadRecordFileHelper wraps another VadListener and passes every callback on to it before handling
 * the callback itself.
 */
public interface VadListener {
    /**
     * 音频数据回调
     *
     * @param data pcm
     * @param len  data length
     * @return isNeedVad
     */
    boolean onFrame(byte[] data, int len);

    /**
     * when user start speaking
     */
    void onVoiceStart(float before);

    /**
     * when user stop speaking
     */
    void onVoiceStop();

    void onVolume(int volume);

    void onError(Exception exception);
}
