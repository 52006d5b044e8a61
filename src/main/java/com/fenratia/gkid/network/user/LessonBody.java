/*
 * Builds the record of one lesson run, serialized under the snake_case keys given by
 * @SerializedName. The constructor stamps beginTime from the current clock, seeds evalMap with six
 * zero counters under keys "0" to "5", and draws a recordId through reset. Callers then append
 * evaluations with addToEvalMap, add SessionRecorder entries, mark completion and set endTime,
 * which also fills time. Calling reset again only changes recordId; counters, sessions, times and
 * completion stay as they were.
 */
package com.fenratia.gkid.network.user;

import com.fenratia.gkid.ui.unity.SessionRecorder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LessonBody {
    @SerializedName("schedule_id")
    private String scheduleId;
    @SerializedName("child_id")
    private String childId;
    @SerializedName("user_course_id")
    private String userCourseId;
    /**
     * Sent as 2 unless setSchemaVersion changes it.
     */
    @SerializedName("schema_version")
    private int schemaVersion = 2;

    @SerializedName("record_id")
    private String recordId;
    @SerializedName("begin_time")
    private long beginTime;
    @SerializedName("end_time")
    private long endTime;

    @SerializedName("star_number")
    private int starNumber = 0;

    /**
     * Only completed() writes this, and only 1, so a body cannot go back to 0 once marked.
     */
    @SerializedName("is_complete")
    private int complete = 0; // 0-未完成 1-完成

    /**
     * There is no getter; this stays false unless setSkipSession is called.
     */
    @SerializedName("skip_session")
    private boolean skipSession = false;

    /**
     * Each value is a one-element JsonArray holding an object with eval and value, keyed by
     * insertion index as a decimal string; addToEvalMap relies on that numbering.
     */
    @SerializedName("eval_map")
    private JsonObject evalMap;

    @SerializedName("sessions")
    private List<SessionRecorder> sessions = new ArrayList<>();

    /**
     * Only setEndTime writes this, so it reads 0 until the end time is set and then always equals
     * it.
     */
    @SerializedName("time")
    private long time;

    public LessonBody(String scheduleId, String childId, String userCourseId) {
        this.scheduleId = scheduleId;
        this.childId = childId;
        this.userCourseId = userCourseId;
        // Epoch milliseconds at construction, so build the body when the lesson starts or
        // overwrite it with setBeginTime.
        this.beginTime = System.currentTimeMillis();
        initEvalMap();
        reset();
    }

    /**
     * Builds a new map each time it runs. The six built-in counters start at the number 0, so the
     * first addToEvalMap entry lands at key "6".
     */
    private void initEvalMap() {
        evalMap = new JsonObject();
        evalMap.add("0", createEval("MouthOpen"));
        evalMap.add("1", createEval("FaceLost"));
        evalMap.add("2", createEval("NoSpeak"));
        evalMap.add("3", createEval("QuizCorrectNum"));
        evalMap.add("4", createEval("QuizTotalNum"));
        evalMap.add("5", createEval("VideoTotalInteraction"));
    }

    /**
     * The 1 passed to JsonArray is only a capacity hint; the array still ends up with exactly one
     * element.
     */
    private JsonArray createEval(String eval) {
        JsonArray evalArray = new JsonArray(1);
        JsonObject item = new JsonObject();
        item.addProperty("eval", eval);
        item.addProperty("value", 0);
        evalArray.add(item);
        return evalArray;
    }

    /**
     * Same shape as createEval, but value is a string property rather than a number.
     */
    private JsonArray createUnityEval(String eval, String value) {
        JsonArray evalArray = new JsonArray(1);
        JsonObject item = new JsonObject();
        item.addProperty("eval", eval);
        item.addProperty("value", value);
        evalArray.add(item);
        return evalArray;
    }

    /**
     * Uses the current entry count as the next key. With the six defaults present, the first call
     * stores under "6" and the next under "7". If setEvalMap installed a map whose keys are not
     * exactly 0 to n-1, the computed key can match an existing one, and JsonObject.add then
     * replaces that entry. A null map set through setEvalMap makes this throw
     * NullPointerException.
     */
    public void addToEvalMap(String eval, String value) {
        evalMap.add(String.valueOf(evalMap.size()), createUnityEval(eval, value));
    }

    public LessonBody reset() {
        // Gives the body a new 36-character id, for example when the same lesson data is sent
        // again as a new record, and returns this so the call can be chained.
        this.recordId = UUID.randomUUID().toString().toUpperCase(); // new record id
        return this;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getUserCourseId() {
        return userCourseId;
    }

    public void setUserCourseId(String userCourseId) {
        this.userCourseId = userCourseId;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        // time is kept equal to endTime here, and this is its only writer.
        this.time = endTime;
    }

    public int getStarNumber() {
        return starNumber;
    }

    public void setStarNumber(int starNumber) {
        this.starNumber = starNumber;
    }

    public int getComplete() {
        return complete;
    }

    public void completed() {
        this.complete = 1;
    }

    public void setSkipSession(boolean skipSession) {
        this.skipSession = skipSession;
    }

    public JsonObject getEvalMap() {
        return evalMap;
    }

    /**
     * Replacing the map changes where addToEvalMap puts new entries, since it counts the new map's
     * size.
     */
    public void setEvalMap(JsonObject evalMap) {
        this.evalMap = evalMap;
    }

    /**
     * Returns the live list, so callers add SessionRecorder entries through it directly.
     */
    public List<SessionRecorder> getSessions() {
        return sessions;
    }

    /**
     * Stores the list as given; a null list is kept and later callers of getSessions receive null.
     */
    public void setSessions(List<SessionRecorder> sessions) {
        this.sessions = sessions;
    }
}
