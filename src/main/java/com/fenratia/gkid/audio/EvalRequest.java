/*
 * Describes one pronunciation eval: the text to read, optional keywords and reference phonemes,
 * and the listener for its outcome. Recording, VAD and timing settings and the uuid go to
 * EvalBaseRequest.
 */
package com.fenratia.gkid.audio;

import java.util.UUID;

public class EvalRequest extends EvalBaseRequest {
    public String refText;
    // 是否为纠音评测
    public boolean isCorrection;
    // 关键词
    public String keywords;
    // 参考音素，音素评测时才有
    public String phonemes;

    public EvalListener listener;

    /**
     * Stores every argument as given, without checks: a plain eval with a fresh upper-case uuid, no
     * correction, keywords or phonemes.
     */
    public EvalRequest(String refText, String dstPath, String sessionType, long silenceTimeout, long voiceMinMills, long voiceMaxMills, boolean enableVad, long vadStopLimit, EvalListener listener) {
        this(VoiceUploadInterface.EvalType.eval, refText, dstPath, sessionType, silenceTimeout, voiceMinMills, voiceMaxMills, enableVad, vadStopLimit,
                UUID.randomUUID().toString().toUpperCase(), false, null, null, listener);
    }

    /**
     * Full form: the caller picks eval type and uuid and sets the correction, keywords and
     * phonemes fields, all stored as given.
     */
    public EvalRequest(VoiceUploadInterface.EvalType evalType, String refText, String dstPath, String sessionType, long silenceTimeout, long voiceMinMills, long voiceMaxMills, boolean enableVad, long vadStopLimit,
                       String uuid, boolean isCorrection, String keywords, String phonemes, EvalListener listener) {
        super(evalType, dstPath, sessionType, silenceTimeout, voiceMinMills, voiceMaxMills, enableVad, vadStopLimit, uuid);
        this.refText = refText;
        this.isCorrection = isCorrection;
        this.keywords = keywords;
        this.phonemes = phonemes;
        this.listener = listener;
    }
}
