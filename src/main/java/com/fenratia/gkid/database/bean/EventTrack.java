/*
 * A plain mutable record that EventTrackDao reads from and writes to table rows, with its fields
 * in the same order as the table's columns. id stays null until the row is inserted, when the DAO
 * writes the new row id back through setId.
 */
package com.fenratia.gkid.database.bean;

/**
 * One tracked event waiting for upload, a row of table "EVENT_TRACK" (see greendao/EventTrackDao).
 * event_value is the event's own data as JSON, or null when the event carries none.
 */
public class EventTrack {

    /**
     * Boxed so that null can mean the row is not yet stored; EventTrackDao then binds no key and
     * SQLite picks the next row id.
     */
    private Long id;
    /**
     * Primitive, matching the NOT NULL column; a timestamp that was never set is stored as 0.
     */
    private long timestamp;
    private String event_id;
    private String event_type;
    private String app_version;
    private String gkidno;
    private String source;
    private String platform;
    private String network_type;
    private String event_value;

    /**
     * Argument order is column order: EventTrackDao.readEntity passes cursor columns offset+0 to
     * offset+9 by position, so reordering these parameters silently swaps fields when rows are
     * read.
     */
    public EventTrack(Long id, long timestamp, String event_id, String event_type, String app_version,
                      String gkidno, String source, String platform, String network_type, String event_value) {
        this.id = id;
        this.timestamp = timestamp;
        this.event_id = event_id;
        this.event_type = event_type;
        this.app_version = app_version;
        this.gkidno = gkidno;
        this.source = source;
        this.platform = platform;
        this.network_type = network_type;
        this.event_value = event_value;
    }

    /**
     * Leaves every string null and timestamp 0; each null string is later stored as NULL.
     */
    public EventTrack() {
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

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getGkidno() {
        return gkidno;
    }

    public void setGkidno(String gkidno) {
        this.gkidno = gkidno;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getEvent_value() {
        return event_value;
    }

    public void setEvent_value(String event_value) {
        this.event_value = event_value;
    }
}
