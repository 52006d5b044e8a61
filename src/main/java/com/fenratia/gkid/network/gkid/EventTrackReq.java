/*
 * Batches tracking events into one request body: a list of events, each with an app version, an
 * event id and type, the user's gkidno, the network type, platform, source, a long timestamp and
 * an optional JSON payload. It holds values only, with no checks.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

public class EventTrackReq {

    /**
     * One request can carry many events; the setter keeps the given list, so later changes to that
     * list show in this request.
     */
    private List<EventsBean> events;

    public List<EventsBean> getEvents() {
        return events;
    }

    public void setEvents(List<EventsBean> events) {
        this.events = events;
    }

    public static class EventsBean {

        private String app_version;
        /**
         * event_id and event_type are separate strings; nothing here checks one against the other.
         */
        private String event_id;
        private String event_type;
        private String gkidno;
        private String network_type;
        private String platform;
        private String source;
        /**
         * A primitive long, so an unset timestamp reads as 0 rather than null; this class does not
         * fix its unit.
         */
        private long timestamp;
        /**
         * The event's own data as JSON, or null.
         */
        private String event_value;

        public String getApp_version() {
            return app_version;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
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

        public String getGkidno() {
            return gkidno;
        }

        public void setGkidno(String gkidno) {
            this.gkidno = gkidno;
        }

        public String getNetwork_type() {
            return network_type;
        }

        public void setNetwork_type(String network_type) {
            this.network_type = network_type;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getEvent_value() {
            return event_value;
        }

        public void setEvent_value(String event_value) {
            this.event_value = event_value;
        }
    }
}
