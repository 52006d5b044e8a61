/*
 * Holds one tracked evaluation event as a mutable bean with a stage, mode, id, return code and
 * cause, where each setter returns the same instance so calls chain.
 */
package com.fenratia.gkid.utils.eventtrack;

public class EvalEvent {

    /**
     * Values meant for the stage field; setStage does not check that a stage is one of them.
     */
    public static final String STAGE_BEGIN = "begin";
    public static final String STAGE_WEBSOCKET_OPEN = "websocket_open";
    public static final String STAGE_END_BY_CLIENT = "end_by_client";
    public static final String STAGE_END_BY_CLIENT_TIMEOUT = "end_by_client_timeout";
    public static final String STAGE_FAIL_BY_SERVER = "fail_by_server";
    public static final String STAGE_SUCCESS = "success";

    /**
     * Codes meant for the mode field; setMode accepts any Integer, including values outside this
     * set.
     */
    public static final int MODE_NOISE_DETECTION = 3;
    public static final int MODE_EVAL_SERVING = 6;
    public static final int MODE_BIAS_SERVING = 7;
    public static final int MODE_SAVE_AUDIO = 8;
    public static final int MODE_EVAL_SERVING_PHONEME = 9;

    private String stage;
    /**
     * The boxed Integer types let mode and retcode stay null until set, rather than defaulting to
     * zero.
     */
    private Integer mode;
    private String uuid;
    private Integer retcode;
    private String cause;

    public String getStage() {
        return stage;
    }

    public EvalEvent setStage(String stage) {
        this.stage = stage;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public EvalEvent setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public Integer getMode() {
        return mode;
    }

    public EvalEvent setMode(Integer mode) {
        this.mode = mode;
        return this;
    }

    public Integer getRetcode() {
        return retcode;
    }

    public EvalEvent setRetcode(Integer retcode) {
        this.retcode = retcode;
        return this;
    }

    public String getCause() {
        return cause;
    }

    /**
     * Stores the cause as given, null included.
     */
    public EvalEvent setCause(String cause) {
        this.cause = cause;
        return this;
    }
}
