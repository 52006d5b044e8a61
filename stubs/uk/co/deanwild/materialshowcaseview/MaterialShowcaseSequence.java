// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (uk.co.deanwild:materialshowcaseview), which no
// registry serves: shows its items one after another, each once per sequence id, remembered in
// SharedPreferences.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    /** Shows the first item not yet dismissed under this sequence id; nothing once all have been. */
    public void start() {
        showNext();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void showNext() {
        final int index = prefs().getInt("status_" + sequenceId, 0);
        if (index >= items.size() || activity.isFinishing()) {
            return;
        }
        MaterialShowcaseView item = items.get(index);
        item.setOnDismissListener(view -> {
            prefs().edit().putInt("status_" + sequenceId, index + 1).apply();
            showNext();
        });
        item.show(activity);
    }
}
