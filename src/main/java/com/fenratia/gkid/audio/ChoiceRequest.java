package com.fenratia.gkid.audio;

import java.util.List;

/**
 * Holder for one word-choice request. Durations are in milliseconds, as the field comments say.
 */
public class ChoiceRequest {
    // word 列表
    public List<String> words;
    // 目标word的序号值
    public int target;
    // 结果文件地址
    public String dstPath;

    public String sessionType;
    // 指定多长时间认为是录音超时
    public long silenceTimeout;
    // 指定录音的最小时长，单位毫秒
    public long voiceMinMills;
    // 指定录音的最大时长，单位毫秒
    public long voiceMaxMills;

    // 是否开启vad，true 为开启， false 为不开启
    public boolean enableVad;
    // vad 检测阈值
    public long vadStopLimit;

    public ChoiceListener listener;

    /**
     * Stores every argument as given. An empty word list or a target outside it is not rejected
     * here.
     */
    public ChoiceRequest(List<String> words, int target, String dstPath, String sessionType, long silenceTimeout, long voiceMinMills, long voiceMaxMills, boolean enableVad, long vadStopLimit, ChoiceListener listener) {
        this.words = words;
        this.target = target;
        this.dstPath = dstPath;
        this.sessionType = sessionType;
        this.silenceTimeout = silenceTimeout;
        this.voiceMinMills = voiceMinMills;
        this.voiceMaxMills = voiceMaxMills;
        this.enableVad = enableVad;
        this.vadStopLimit = vadStopLimit;
        this.listener = listener;
    }
}
