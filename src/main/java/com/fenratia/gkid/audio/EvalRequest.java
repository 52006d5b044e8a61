package com.fenratia.gkid.audio;

/**
 * Speech evaluation against refText. It has the same recording options as ChoiceRequest but no
 * word list or target.
 */
public class EvalRequest {
    public String refText;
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

    public EvalListener listener;

    /**
     * Stores every argument as given, without checks.
     */
    public EvalRequest(String refText, String dstPath, String sessionType, long silenceTimeout, long voiceMinMills, long voiceMaxMills, boolean enableVad, long vadStopLimit, EvalListener listener) {
        this.refText = refText;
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
