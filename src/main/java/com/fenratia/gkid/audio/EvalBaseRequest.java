/*
 * Holds the settings for one evaluation recording request as public fields set by the constructor,
 * and maps the evaluation type to a numeric mode.
 */
package com.fenratia.gkid.audio;

public class EvalBaseRequest {
    public VoiceUploadInterface.EvalType evalType;
    public String uuid;
    public String dstPath;
    public String sessionType;
    public long silenceTimeout;
    public long voiceMinMills;
    public long voiceMaxMills;
    public boolean enableVad;
    public long vadStopLimit;

    public EvalBaseRequest(VoiceUploadInterface.EvalType evalType, String dstPath, String sessionType,
                           long silenceTimeout, long voiceMinMills, long voiceMaxMills, boolean enableVad,
                           long vadStopLimit, String uuid) {
        this.evalType = evalType;
        this.dstPath = dstPath;
        this.sessionType = sessionType;
        this.silenceTimeout = silenceTimeout;
        this.voiceMinMills = voiceMinMills;
        this.voiceMaxMills = voiceMaxMills;
        this.enableVad = enableVad;
        this.vadStopLimit = vadStopLimit;
        this.uuid = uuid;
    }

    /**
     * evalType must be non-null, since switching on a null enum throws NullPointerException; eval
     * gives 6, evalPhoneme 9, bias 7, and any other type falls through to 0.
     */
    public int getEvalMode() {
        switch (evalType) {
            case eval:
                return 6;
            case evalPhoneme:
                return 9;
            case bias:
                return 7;

        }
        return 0;
    }
}
