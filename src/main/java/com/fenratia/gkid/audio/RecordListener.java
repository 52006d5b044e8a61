package com.fenratia.gkid.audio;

/**
 * 录音回调：AudioRecordHelper 录音时依次回调 onStart、每帧 onFrame、结束 onStop，出错时 onError。
 */
public interface RecordListener {
    /**
     * 录音真正开始
     *
     * @param discardRate 开始前未被缓冲覆盖而丢弃的比例
     */
    void onStart(float discardRate);

    /**
     * 麦克风已打开、录音开始（VadRecordHelper 的监听者此后要等到检测到说话才收到 onStart(float)）
     */
    default void onStart() {
    }

    void onStop();

    void onError(Exception e);

    void onVolume(int volume);

    /**
     * 音频数据回调
     *
     * @param buffer pcm
     * @param len    data length
     * @return false 表示希望停止录音
     */
    boolean onFrame(byte[] buffer, int len);
}
