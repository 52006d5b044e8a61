/*
 * Records one answer for each of the listed game and review events against the item keyed by
 * TargetWord. The answered Word is stored as a single timestamped "match" entry in a one-element
 * batch, which is appended to that item's eval_map. Any other event returns false.
 */
package com.fenratia.gkid.ui.unity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MatchRecorder extends SessionRecorder {
    MatchRecorder(String sessionId) {
        super(sessionId);
    }

    @Override
    public boolean process(Event event, String jsonData) {
        if (Event.MatchResult == event
                || Event.SpeakResult == event
                || Event.PickResult == event
                || Event.GalleryGameModule == event
                || Event.WhoIsFalseModule == event
                || Event.SelectWordToTrain == event
                || Event.PaintingGameModule == event
                || Event.VocabularyShipGameModule == event
                || Event.Review_ReadPickIt == event
                || Event.Review_WordSayIt == event
                || Event.Review_PickIt == event
                || Event.Review_MatchIt == event) {
            JsonObject object = new JsonParser().parse(jsonData).getAsJsonObject();
            String target = object.get("TargetWord").getAsString();

            JsonObject root = super.getItem(target);
            // Word is the answer that was given, and it is stored as the value without being
            // compared to the target.
            String word = object.get("Word").getAsString();

            JsonObject item = new JsonObject();
            item.addProperty("value", word);
            item.addProperty("time", System.currentTimeMillis());
            item.addProperty("eval", "match");

            JsonArray array = new JsonArray();
            array.add(item);

            JsonObject evalMap = root.getAsJsonObject("eval_map");
            // The key is the map's current size, so a new entry does not replace an earlier one as
            // long as keys are only added this way.
            evalMap.add(String.valueOf(evalMap.size()), array);
            return true;
        }
        return false;
    }
}
