package com.fenratia.gkid.audio;

import java.util.List;
import java.util.UUID;

/**
 * Holder for one word-choice request. Durations are in milliseconds, as the field comments say.
 */
public class ChoiceRequest extends EvalBaseRequest {
    // word 列表
    public List<String> words;
    // 目标word的序号值
    public int target;

    public ChoiceListener listener;

    /**
     * Stores every argument as given. An empty word list or a target outside it is not rejected
     * here. The request is a bias request with a fresh upper-case uuid.
     */
    public ChoiceRequest(List<String> words, int target, String dstPath, String sessionType, long silenceTimeout, long voiceMinMills, long voiceMaxMills, boolean enableVad, long vadStopLimit, ChoiceListener listener) {
        this(VoiceUploadInterface.EvalType.bias, words, target, dstPath, sessionType, silenceTimeout, voiceMinMills, voiceMaxMills, enableVad, vadStopLimit,
                UUID.randomUUID().toString().toUpperCase(), listener);
    }

    public ChoiceRequest(VoiceUploadInterface.EvalType evalType, List<String> words, int target, String dstPath, String sessionType, long silenceTimeout, long voiceMinMills, long voiceMaxMills, boolean enableVad, long vadStopLimit,
                         String uuid, ChoiceListener listener) {
        super(evalType, dstPath, sessionType, silenceTimeout, voiceMinMills, voiceMaxMills, enableVad, vadStopLimit, uuid);
        this.words = words;
        this.target = target;
        this.listener = listener;
    }
}
