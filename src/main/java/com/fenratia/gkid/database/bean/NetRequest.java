/*
 * A plain mutable record of one network call, with a full constructor and a shorter one that fills
 * in request_id and fail_reason itself. No setter keeps another field in step, so id and
 * request_id can differ after setId or setRequest_id.
 */
package com.fenratia.gkid.database.bean;

/**
 * One API call, a row of table "NET_REQUEST" (see greendao/NetRequestDao). id is the random request
 * id the call is tagged with; request_id is the same id as text, the uuid LogUploader reports.
 * fail_reason says why a failed call failed.
 */
public class NetRequest {

    /**
     * Boxed, so it may be null; the short constructor turns it into request_id, and a null id
     * stays null there.
     */
    private Long id;
    private String udid;
    private String url;
    /**
     * Primitive, so a call with no code set reads 0.
     */
    private int code;
    private String method;
    private String parameters;
    private String response_body;
    /**
     * Boxed like end_time, so either time can be left null instead of holding 0.
     */
    private Long start_time;
    private Long end_time;
    private String network_type;
    /**
     * req_success and is_network_fail are separate flags; nothing here forces them to agree with
     * each other or with code.
     */
    private boolean req_success;
    private boolean is_network_fail;
    private String request_id;
    private String fail_reason;

    /**
     * Assigns each argument as given, so with this form request_id need not match id.
     */
    public NetRequest(Long id, String udid, String url, int code, String method, String parameters,
                      String response_body, Long start_time, Long end_time, String network_type,
                      boolean req_success, boolean is_network_fail, String request_id, String fail_reason) {
        this.id = id;
        this.udid = udid;
        this.url = url;
        this.code = code;
        this.method = method;
        this.parameters = parameters;
        this.response_body = response_body;
        this.start_time = start_time;
        this.end_time = end_time;
        this.network_type = network_type;
        this.req_success = req_success;
        this.is_network_fail = is_network_fail;
        this.request_id = request_id;
        this.fail_reason = fail_reason;
    }

    /**
     * A new call: request_id is the id as text and there is no fail reason yet.
     */
    public NetRequest(Long id, String udid, String url, int code, String method, String parameters,
                      String response_body, Long start_time, Long end_time, String network_type,
                      boolean req_success, boolean is_network_fail) {
        // Example: id 42L gives request_id "42". The null check matters because String.valueOf on
        // a null Long would yield the text "null", while this passes a real null.
        this(id, udid, url, code, method, parameters, response_body, start_time, end_time, network_type,
                req_success, is_network_fail, id == null ? null : String.valueOf(id), null);
    }

    public Long getId() {
        return id;
    }

    /**
     * Changes only id; request_id keeps the text made from the old id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getResponse_body() {
        return response_body;
    }

    public void setResponse_body(String response_body) {
        this.response_body = response_body;
    }

    public Long getStart_time() {
        return start_time;
    }

    public void setStart_time(Long start_time) {
        this.start_time = start_time;
    }

    public Long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Long end_time) {
        this.end_time = end_time;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public boolean getReq_success() {
        return req_success;
    }

    public void setReq_success(boolean req_success) {
        this.req_success = req_success;
    }

    public boolean getIs_network_fail() {
        return is_network_fail;
    }

    public void setIs_network_fail(boolean is_network_fail) {
        this.is_network_fail = is_network_fail;
    }

    public String getRequest_id() {
        return request_id;
    }

    /**
     * Changes only the text form; id is left as it was.
     */
    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getFail_reason() {
        return fail_reason;
    }

    public void setFail_reason(String fail_reason) {
        this.fail_reason = fail_reason;
    }
}
