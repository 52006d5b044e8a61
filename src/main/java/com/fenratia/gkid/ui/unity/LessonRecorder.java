/*
 * Builds the record of one lesson: identifiers, timing, star total, lesson-level counters in
 * evalMap and the list of closed module sessions, turned into JSON by Gson through the
 * SerializedName keys, with transient fields left out. process offers each event to the open
 * session first and handles here only what the session returns false for. ModuleStart opens a new
 * SessionRecorder and ModuleEnd closes it into sessions. The record is saved through
 * CourseRecordHelper when the "StartClassModule" module starts, at every ModuleEnd and in
 * quitLesson. Any exception while handling an event is logged and swallowed.
 */
package com.fenratia.gkid.ui.unity;

import com.fenratia.gkid.App;
import com.fenratia.gkid.network.user.LessonBody;
import com.fenratia.gkid.utils.CourseRecordHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.LogManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LessonRecorder implements EventRecorder {

    private static final String TAG = "UnityPlayerActivity";

    @SerializedName("schedule_id")
    private String scheduleId;
    @SerializedName("child_id")
    private String childId;
    @SerializedName("user_course_id")
    private String userCourseId;
    @SerializedName("record_id")
    private String recordId;

    /**
     * Serialized with each record; never changed here.
     */
    @SerializedName("schema_version")
    private int schemaVersion = 2;
    @SerializedName("star_number")
    private int starNumber = 0;
    /**
     * Serialized as 0 or 1; only quitLesson sets it to 1.
     */
    @SerializedName("is_complete")
    private int complete = 0;
    @SerializedName("begin_time")
    private long beginTime;
    @SerializedName("end_time")
    private long endTime;
    /**
     * Set to the same value as endTime in quitLesson.
     */
    @SerializedName("time")
    private long time;

    /**
     * Each counter sits under a fixed key ("0" to "4") as a one-element array holding an object
     * with "eval" and "value"; the lookups below read only element 0 and rely on every entry
     * having this shape.
     */
    @SerializedName("eval_map")
    private JsonObject evalMap;
    @SerializedName("sessions")
    private List<SessionRecorder> sessions = new ArrayList<>();

    /**
     * Transient, so an open session is not serialized; it appears in sessions only after it is
     * closed.
     */
    private transient SessionRecorder currentSession;
    private transient String courseType;

    public LessonRecorder(String scheduleId, String childId, String userCourseId) {
        this.scheduleId = scheduleId;
        this.childId = childId;
        this.userCourseId = userCourseId;
        // Random upper-case UUID; reset() replaces it.
        this.recordId = UUID.randomUUID().toString().toUpperCase();
        this.beginTime = System.currentTimeMillis();
        evalMap = new JsonObject();
    }

    public LessonRecorder(String scheduleId, String childId, String userCourseId, String courseType) {
        this(scheduleId, childId, userCourseId);
        this.courseType = courseType;
    }

    public String getCurrentSessionId() {
        if (currentSession == null) {
            return "Unknown";
        } else {
            return currentSession.getName();
        }
    }

    /**
     * Finds the counter by its "eval" name rather than by key, creates it under key "0" at zero if
     * absent, then adds one, capped by maxVal.
     */
    public void openMouth() {
        JsonObject openMouth = null;
        for (Map.Entry<String, JsonElement> entry : evalMap.entrySet()) {
            JsonElement element = entry.getValue().getAsJsonArray().get(0);
            JsonObject jsonObject = element.getAsJsonObject();
            if ("MouthOpen".equals(jsonObject.get("eval").getAsString())) {
                openMouth = jsonObject;
                break;
            }
        }

        if (openMouth == null) {
            openMouth = new JsonObject();
            openMouth.addProperty("eval", "MouthOpen");
            openMouth.addProperty("value", 0);
            JsonArray evalDetails = new JsonArray(1);
            evalDetails.add(openMouth);
            evalMap.add(String.valueOf(0), evalDetails);
        }
        openMouth.addProperty("value", maxVal(openMouth.get("value").getAsInt() + 1));
    }

    /**
     * Same pattern as openMouth, stored under key "1"; reached from FaceLost events.
     */
    public void lostFace() {
        JsonObject lostFace = null;
        for (Map.Entry<String, JsonElement> entry : evalMap.entrySet()) {
            JsonElement element = entry.getValue().getAsJsonArray().get(0);
            JsonObject jsonObject = element.getAsJsonObject();
            if ("FaceLost".equals(jsonObject.get("eval").getAsString())) {
                lostFace = jsonObject;
                break;
            }
        }

        if (lostFace == null) {
            lostFace = new JsonObject();
            lostFace.addProperty("eval", "FaceLost");
            lostFace.addProperty("value", 0);
            JsonArray evalDetails = new JsonArray(1);
            evalDetails.add(lostFace);
            evalMap.add(String.valueOf(1), evalDetails);
        }
        lostFace.addProperty("value", maxVal(lostFace.get("value").getAsInt() + 1));
    }

    /**
     * Same pattern as openMouth, stored under key "2"; reached from NoSpeak events.
     */
    public void noSpeak() {
        JsonObject noSpeak = null;
        for (Map.Entry<String, JsonElement> entry : evalMap.entrySet()) {
            JsonElement element = entry.getValue().getAsJsonArray().get(0);
            JsonObject jsonObject = element.getAsJsonObject();
            if ("NoSpeak".equals(jsonObject.get("eval").getAsString())) {
                noSpeak = jsonObject;
                break;
            }
        }

        if (noSpeak == null) {
            noSpeak = new JsonObject();
            noSpeak.addProperty("eval", "NoSpeak");
            noSpeak.addProperty("value", 0);
            JsonArray evalDetails = new JsonArray(1);
            evalDetails.add(noSpeak);
            evalMap.add(String.valueOf(2), evalDetails);
        }
        noSpeak.addProperty("value", maxVal(noSpeak.get("value").getAsInt() + 1));
    }

    /**
     * Unlike the counters above, this overwrites rather than adds: quizResult(7, 10) called twice
     * still leaves 7 under key "3" and 10 under key "4".
     */
    public void quizResult(int correct, int total) {
        JsonObject correctResult = null;
        for (Map.Entry<String, JsonElement> entry : evalMap.entrySet()) {
            JsonElement element = entry.getValue().getAsJsonArray().get(0);
            JsonObject jsonObject = element.getAsJsonObject();
            if ("QuizCorrectNum".equals(jsonObject.get("eval").getAsString())) {
                correctResult = jsonObject;
                break;
            }
        }

        if (correctResult == null) {
            correctResult = new JsonObject();
            correctResult.addProperty("eval", "QuizCorrectNum");
            correctResult.addProperty("value", 0);
            JsonArray evalDetails = new JsonArray(1);
            evalDetails.add(correctResult);
            evalMap.add(String.valueOf(3), evalDetails);
        }

        JsonObject totalResult = null;
        for (Map.Entry<String, JsonElement> entry : evalMap.entrySet()) {
            JsonElement element = entry.getValue().getAsJsonArray().get(0);
            JsonObject jsonObject = element.getAsJsonObject();
            if ("QuizTotalNum".equals(jsonObject.get("eval").getAsString())) {
                totalResult = jsonObject;
                break;
            }
        }

        if (totalResult == null) {
            totalResult = new JsonObject();
            totalResult.addProperty("eval", "QuizTotalNum");
            totalResult.addProperty("value", 0);
            JsonArray evalDetails = new JsonArray(1);
            evalDetails.add(totalResult);
            evalMap.add(String.valueOf(4), evalDetails);
        }

        correctResult.addProperty("value", correct);
        totalResult.addProperty("value", total);
    }

    @Override
    public boolean process(Event event, String param) {
        try {
            // The session gets the first chance; it returns false for events it does not route, so
            // lesson-level events such as TotalStars fall through to the switch below.
            if (currentSession != null && currentSession.process(event, param)) {
                return true;
            }

            JsonParser parser = new JsonParser();
            // param must be a JSON object even for events that read nothing from it, such as
            // FaceLost; anything else throws and the event ends up in the catch below.
            JsonObject root = parser.parse(param).getAsJsonObject();
            switch (event) {
            case TotalStars:
                starNumber = root.get("StarNumber").getAsInt();
                break;
            case FaceLost:
                lostFace();
                break;
            case NoSpeak:
                noSpeak();
                break;
            case QuizResult:
                quizResult(root.get("Correct").getAsInt(), root.get("Total").getAsInt());
                break;
            case ModuleStart: {
                String moduleName = root.get("ModuleName").getAsString();
                // The record is saved before the new session replaces the old one; an already open
                // session is replaced here without being closed or added to sessions.
                if ("StartClassModule".equals(moduleName)) {
                    saveRecord();
                }
                // Clears this module's directory under the course record path before its session
                // starts.
                deleteVideoCache(moduleName);
                currentSession = new SessionRecorder(moduleName);
                break;
            }
            case ModuleEnd: {
                if (currentSession != null) {
                    // close() stamps the session's end time and returns the same object, so it can
                    // be added in one step.
                    sessions.add(currentSession.close());
                    currentSession = null;
                } else {
                    LogManager.e(TAG, "process() current module is empty");
                }
                saveRecord();
                break;
            }
            }
            // Returns true for every event, including ones no case handles.
            return true;
        } catch (Exception ex) {
            LogManager.e(TAG, "Event Error " + ex.toString());
            // Missing fields or malformed JSON, here or inside the session, are logged and the
            // event is still reported as consumed.
            return true;
        }
    }

    /**
     * Closes any open session, marks the lesson complete, stamps endTime, saves, and returns this
     * so the caller can use the finished record.
     */
    public LessonRecorder quitLesson() {
        LogManager.i(TAG, "quitLesson()");

        if (currentSession == null) {
            LogManager.i(TAG, "quitLesson() current module is empty");
        } else {
            sessions.add(currentSession.close());
            currentSession = null;
        }

        complete = 1;
        endTime = System.currentTimeMillis();
        time = endTime;
        saveRecord();

        return this;
    }

    /**
     * Only the record id changes; sessions, stars, counters and times are kept.
     */
    public LessonRecorder reset() {
        recordId = UUID.randomUUID().toString().toUpperCase();

        return this;
    }

    public void saveRecord() {
        LogManager.i(TAG, "saveRecord()");
        CourseRecordHelper.save(App.getInstance(), userCourseId, this);
    }

    private void deleteVideoCache(String moduleName) {
        String sessionDir = FileUtils.getCourseRecordPath(App.getInstance()) + "/" + moduleName;
        FileUtils.deleteDirectory(sessionDir);
        LogManager.d("VideoProcessingUtil", "remove session dir: " + sessionDir);
    }

    /**
     * This record as a LessonBody (the same JSON fields), as uploaded and stored. A new object on
     * each call: later events are not reflected in it.
     */
    public LessonBody getLesson() {
        return new Gson().fromJson(toJson(), LessonBody.class);
    }

    public String toJson() {
        Gson gson = new Gson();
        // Gson writes the SerializedName fields and skips transient ones; each session in the list
        // is written through its own annotated fields.
        return gson.toJson(this);
    }

    /**
     * Caps a counter at Integer.MAX_VALUE / 2 = 1073741823, so callers can add one first without
     * overflow: 1073741823 + 1 = 1073741824 is capped back to 1073741823.
     */
    private int maxVal(int number) {
        return Math.min(number, Integer.MAX_VALUE / 2);
    }
}
