/*
 * Turns an evaluation-result event into score records on a session item. The JSON's details string
 * is parsed into word/score pairs, the words are joined into the key passed to getItem, and one
 * timestamped batch of scores is appended to that item's eval_map. Any other event returns false
 * and is left unhandled.
 */
package com.fenratia.gkid.ui.unity;

import android.text.TextUtils;

import com.fenratia.gkid.utils.LogManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class EvalRecorder extends SessionRecorder {
    EvalRecorder(String sessionId) {
        super(sessionId);
    }

    @Override
    public boolean process(Event event, String jsonData) {
        if (Event.EvalResult == event) {
            JsonObject object = new JsonParser().parse(jsonData).getAsJsonObject();
            String detail = object.get("details").getAsString();
            JsonArray scoreList = new JsonArray();
            // details is a comma-separated list of "word:score" pairs
            if (!TextUtils.isEmpty(detail)) {
                String[] parts = detail.split(",");
                for (String part : parts) {
                    // Each part is trimmed before splitting, so "apple:0.8, pie:0.6" yields
                    // apple=0.8 and pie=0.6. A part such as "cat" or "cat:" splits into fewer than
                    // two pieces and is skipped, and Double.valueOf throws on a non-numeric score.
                    String[] subs = part.trim().split(":");
                    if (subs.length == 2) {
                        JsonObject score = new JsonObject();
                        score.addProperty("word", subs[0]);
                        score.addProperty("score", Double.valueOf(subs[1]));
                        scoreList.add(score);
                    }
                }
            }

            if (scoreList.size() == 0) {
                LogManager.e("SessionRecorder", "Details is empty");
                // Returning true still marks the event as handled, even though nothing is
                // recorded.
                return true;
            }

            StringBuilder entityBuilder = new StringBuilder();
            for (int i = 0; i < scoreList.size(); i++) {
                JsonObject score = scoreList.get(i).getAsJsonObject();
                String word = score.get("word").getAsString();
                if (i != 0) {
                    entityBuilder.append(" ");
                }
                entityBuilder.append(word);
            }

            JsonObject root = super.getItem(entityBuilder.toString());
            // A single word makes a word entity, while the example above becomes the sentence
            // "apple pie".
            root.addProperty("entity_type", scoreList.size() == 1 ? "word" : "sentence");
            JsonObject evalMap = root.getAsJsonObject("eval_map");
            JsonArray scores = new JsonArray();
            for (JsonElement element : scoreList) {
                JsonObject item = element.getAsJsonObject();
                JsonObject score = new JsonObject();
                score.addProperty("context", item.get("word").getAsString());
                score.addProperty("value", Double.valueOf(item.get("score").getAsDouble()));
                score.addProperty("time", System.currentTimeMillis());
                score.addProperty("eval", "score");
                scores.add(score);
            }
            // Keys follow eval_map's current size, so batches land under "0", "1" and so on, in
            // arrival order.
            evalMap.add(String.valueOf(evalMap.size()), scores);
            return true;
        }
        return false;
    }
}
