package com.fenratia.gkid.database.bean;

/**
 * One pending upload, a row of table "UPLOAD_INFO" (see greendao/UploadInfoDao). type names what
 * is uploaded (e.g. "screenshot") and json holds its request.
 */
public class UploadInfo {

    private Long id;
    private long timestamp;
    private String type;
    private String json;

    public UploadInfo(Long id, long timestamp, String type, String json) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.json = json;
    }

    public UploadInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
