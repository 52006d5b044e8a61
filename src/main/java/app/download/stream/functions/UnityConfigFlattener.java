/*
 * Splits the parsed unity resource mapping into separate emissions, so each entry's URLs can then
 * be collected on its own downstream.
 */
package app.download.stream.functions;

import com.google.gson.JsonElement;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One entry of the mapping at a time: the items of an array, the values of an object.
 */
public class UnityConfigFlattener implements Function<JsonElement, ObservableSource<JsonElement>> {
    public static final UnityConfigFlattener INSTANCE = new UnityConfigFlattener();

    @Override
    public ObservableSource<JsonElement> apply(JsonElement mapping) {
        List<JsonElement> entries = new ArrayList<>();
        if (mapping.isJsonArray()) {
            for (JsonElement item : mapping.getAsJsonArray()) {
                entries.add(item);
            }
        } else if (mapping.isJsonObject()) {
            // Object keys are dropped; only the values are emitted, in the object's entry order.
            for (Map.Entry<String, JsonElement> entry : mapping.getAsJsonObject().entrySet()) {
                entries.add(entry.getValue());
            }
        } else {
            // A primitive or JSON null is passed on as one entry rather than dropped.
            entries.add(mapping);
        }
        return Observable.fromIterable(entries);
    }
}
