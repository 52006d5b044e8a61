/*
 * Describes one logged network request: when it was made, from which device and app, which path
 * and method it hit, whether it succeeded, the return code, how long it took, the network
 * reachability and any error. It is a flat holder of getters and setters with no logic. Every
 * field stays null, false, 0 or 0.0 until set, so a request that was never marked successful reads
 * as failed.
 */
package com.fenratia.gkid.network.gkid;

/**
 * One API call of the NET_REQUEST log as LogUploader reports it. duration is in seconds.
 */
public class ClientLogReq {

    private String uuid;
    /**
     * Kept as text in whatever format the caller supplies; nothing here parses it.
     */
    private String calledDate;
    private String system_version;
    private String device;
    private String app_version;
    /**
     * Defaults to false, so a report whose outcome was never set counts as a failed request.
     */
    private boolean reqSuccess;
    private String path;
    private String type;
    private String gkidno;
    /**
     * Defaults to 0 when never set; nothing here checks it against reqSuccess.
     */
    private int return_code;
    /**
     * A double, so fractions of a second survive; for example, a 250 ms call is stored as 0.25.
     */
    private double duration;
    private String method;
    private String udid;
    private String reachability;
    private String error;
    private String app;
    private String kibana_env;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCalledDate() {
        return calledDate;
    }

    public void setCalledDate(String calledDate) {
        this.calledDate = calledDate;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public boolean isReqSuccess() {
        return reqSuccess;
    }

    public void setReqSuccess(boolean reqSuccess) {
        this.reqSuccess = reqSuccess;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGkidno() {
        return gkidno;
    }

    public void setGkidno(String gkidno) {
        this.gkidno = gkidno;
    }

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getReachability() {
        return reachability;
    }

    public void setReachability(String reachability) {
        this.reachability = reachability;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getKibana_env() {
        return kibana_env;
    }

    public void setKibana_env(String kibana_env) {
        this.kibana_env = kibana_env;
    }
}
