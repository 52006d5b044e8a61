package com.fenratia.gkid.audio;

/**
 * 把一次录音存成 wav：录音开始时新建 pcm 文件，每帧写入，录音结束时转成 wav（getWavPath），出错时丢弃。
 * 作为 AudioRecordHelper 的监听者使用，存储位置由 setDstPath 指定。
 */
public class RecordFileHelper extends VadRecordFileHelper implements RecordListener {

    @Override
    public void onStart(float discardRate) {
        onStart();
    }

    @Override
    public void onStart() {
        onVoiceStart(0);
    }

    @Override
    public void onStop() {
        onVoiceStop();
    }
}
