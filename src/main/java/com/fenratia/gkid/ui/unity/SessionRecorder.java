/*
 * Records one module's results as a list of items, each keyed by a target word or sentence and
 * holding its own eval_map of numbered attempts and a client_decision object. process routes
 * result events to parsers that look up or create an item through getItem, append an attempt, then
 * set a decision on that item through addClientDecision. Events it does not route return false so
 * the lesson recorder can handle them. currentItem and addStarFlag link getItem to later
 * decisions, so a StarOfPage count lands on the most recently looked-up item, and only once.
 */
package com.fenratia.gkid.ui.unity;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenratia.gkid.utils.LogManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

public class SessionRecorder implements EventRecorder {

    private static final String TAG = "UnityPlayerActivity";

    @SerializedName("session_id")
    protected String sessionId;
    @SerializedName("begin_time")
    protected long sessionBeginTime;
    @SerializedName("end_time")
    protected long sessionEndTime;

    @SerializedName("items")
    protected JsonArray items;
    @SerializedName("eval_map")
    protected JsonObject evalMap;

    /**
     * Set by each getItem call and cleared once a star number is stored; while false,
     * getCurrentItem returns null and decisions are dropped.
     */
    private transient boolean addStarFlag = false;

    /** The item most recently looked up or created by getItem. */
    private transient JsonObject currentItem;

    public SessionRecorder(String sessionId) {
        this.sessionId = sessionId;
        this.sessionBeginTime = System.currentTimeMillis();
        items = new JsonArray();
        evalMap = new JsonObject();
    }

    public String getName() { return sessionId; }

    @Override
    public boolean process(Event event, String param) {
        // Every match-style event shares processMatchResult, so its param needs "TargetWord" and
        // "Word" fields.
        switch (event) {
        case PickResult:
        case SpeakResult:
        case MatchResult:

        case GalleryGameModule:
        case PaintingGameModule:
        case WhoIsFalseModule:
        case VocabularyShipGameModule:
        case SelectWordToTrain: {
            return processMatchResult(param);
        }
        // Only the second flip is recorded; TurnOverGameFirst reaches the default and returns
        // false.
        case TurnOverGameSecond: {
            return processFlipResult(param);
        }
        case EvalResult: {
            return processEvalResult(param);
        }
        case StarOfPage: {
            return processStarNumber(param);
        }
        case Review_WordSayIt:
        case Review_PickIt:
        case Review_MatchIt:
        case Review_SayIt:
        case Review_ReadPickIt: {
            return processMatchResult(param);
        }
        case SpellSubject:
        case ReadSubject:
        case QuestionSubject:
            return processMatchResult(param);
        default:
            return false;
        }
    }

    /**
     * Only stamps the end time; returns this so the caller can add it to the lesson in one
     * expression.
     */
    public SessionRecorder close() {
        sessionEndTime = System.currentTimeMillis();
        return this;
    }

    protected boolean processEvalResult(String param) {
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(param).getAsJsonObject();
        JsonArray details = parseEventString(root.get("details").getAsString());
        // Still returns true, so the event counts as consumed although nothing is recorded.
        if (details.size() == 0) {
            LogManager.e(TAG, "Details is empty");
            return true;
        }

        JsonObject item = getItem(getWord(details));
        item.addProperty("entity_type", details.size() == 1 ? "word" : "sentence");
        JsonObject evalMap = item.getAsJsonObject("eval_map");
        JsonArray evalDetails = new JsonArray();
        for (JsonElement detail : details) {
            JsonObject jsonObject = detail.getAsJsonObject();
            JsonObject evalDetail = new JsonObject();
            evalDetail.addProperty("context", jsonObject.get("word").getAsString());
            evalDetail.addProperty("value", jsonObject.get("score").getAsDouble());
            evalDetail.addProperty("time", System.currentTimeMillis());
            evalDetail.addProperty("eval", "score");
            evalDetails.add(evalDetail);
        }

        // Keys are the map's size at insertion, so attempts are numbered "0", "1", ... in arrival
        // order.
        evalMap.add(String.valueOf(evalMap.size()), evalDetails);

        // Without "version" the threshold is 0.0; with all 65 and threshold_2 60 the decision is
        // "true", and all equal to the threshold gives "false".
        boolean isCorrect = root.get("all").getAsDouble() > (root.get("version") == null ? 0.0 : root.get("version").getAsJsonObject().get("threshold_2").getAsDouble());
        addClientDecision("is_correct", String.valueOf(isCorrect));

        return true;
    }

    /**
     * TargetWord picks the item and Word is stored as the attempt; correctness ignores case, so
     * "Apple" against "apple" gives "true".
     */
    protected boolean processMatchResult(String param) {
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(param).getAsJsonObject();

        JsonObject item = getItem(root.get("TargetWord").getAsString());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", root.get("Word").getAsString());
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("eval", "match");

        JsonArray evalDetails = new JsonArray();
        evalDetails.add(jsonObject);

        JsonObject evalMap = item.getAsJsonObject("eval_map");
        evalMap.add(String.valueOf(evalMap.size()), evalDetails);

        boolean isCorrect = root.get("TargetWord").getAsString().equalsIgnoreCase(root.get("Word").getAsString());
        addClientDecision("is_correct", String.valueOf(isCorrect));

        return true;
    }

    /**
     * Every flip result shares one item keyed by the empty string; the "IsCorrect" text is stored
     * and used as the decision unchanged.
     */
    private boolean processFlipResult(String param) {
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(param).getAsJsonObject();

        JsonObject item = getItem("");
        String isCorrect = root.get("IsCorrect").getAsString();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", isCorrect);
        jsonObject.addProperty("time", System.currentTimeMillis());
        jsonObject.addProperty("eval", "bool");

        JsonArray evalDetails = new JsonArray();
        evalDetails.add(jsonObject);

        JsonObject evalMap = item.getAsJsonObject("eval_map");
        evalMap.add(String.valueOf(evalMap.size()), evalDetails);

        addClientDecision("is_correct", String.valueOf(isCorrect));

        return true;
    }

    /**
     * The star count, kept as a string, goes onto the item from the latest getItem; clearing the
     * flag means a second StarOfPage with no lookup in between is dropped.
     */
    private boolean processStarNumber(String param) {
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(param).getAsJsonObject();
        addClientDecision("star_number", root.get("StarNumber").getAsString());

        addStarFlag = false;
        return true;
    }

    /**
     * Creates client_decision on first use; a later call with the same key overwrites the earlier
     * value.
     */
    private void addClientDecision(String key, String value) {
        JsonObject current = getCurrentItem();
        if (current == null) {
            return;
        }

        JsonObject clientDecision;
        if (current.get("client_decision") == null) {
            clientDecision = new JsonObject();
        } else {
            clientDecision = current.get("client_decision").getAsJsonObject();
        }
        clientDecision.addProperty(key, value);
        current.add("client_decision", clientDecision);
    }

    /**
     * Splits on commas, then on colons; a piece without exactly one colon is skipped, and a
     * non-numeric score makes Double.valueOf throw. Example: "cat:85.5, dog" gives one entry, cat
     * with 85.5.
     */
    private JsonArray parseEventString(String details) {
        JsonArray decisionArr = new JsonArray();
        if (TextUtils.isEmpty(details)) {
            return decisionArr;
        }

        String[] arr = details.split(",");
        for (String i : arr) {
            String[] t = i.trim().split(":");
            if (t.length == 2) {
                JsonObject json = new JsonObject();
                json.addProperty("word", t[0]);
                json.addProperty("score", Double.valueOf(t[1]));
                decisionArr.add(json);
            }
        }

        return decisionArr;
    }

    /**
     * Joins the words with single spaces, so the item key matches the spoken sentence.
     */
    private String getWord(JsonArray decision) {
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < decision.size(); i++) {
            JsonObject obj = decision.get(i).getAsJsonObject();
            String word = obj.get("word").getAsString();
            if (i != 0) {
                words.append(" ");
            }
            words.append(word);
        }
        return words.toString();
    }

    /**
     * Linear search on the "item" field with an exact, case-sensitive match, unlike the case-free
     * check in processMatchResult; found or created, the item becomes currentItem and the star
     * flag is set.
     */
    protected JsonObject getItem(String key) {
        for (JsonElement jsonElement : items) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (key.equals(jsonObject.get("item").getAsString())) {
                addStarFlag = true;
                currentItem = jsonObject;
                return jsonObject;
            }
        }

        JsonObject newItem = new JsonObject();
        newItem.addProperty("item", key);
        newItem.add("eval_map", new JsonObject());
        items.add(newItem);
        addStarFlag = true;
        currentItem = newItem;
        return newItem;
    }

    @Nullable
    private JsonObject getCurrentItem() {
        if (items == null || items.size() == 0 || !addStarFlag) {
            return null;
        }
        return currentItem;
    }
}
