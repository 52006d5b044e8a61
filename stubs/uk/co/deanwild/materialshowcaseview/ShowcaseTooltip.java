// Stand-in for MaterialShowcaseView's ShowcaseTooltip (uk.co.deanwild:materialshowcaseview), which no
// registry serves: a view shown beside the showcased target.
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ShowcaseTooltip {
    View view;
    final Rect margins = new Rect();

    private ShowcaseTooltip() {
    }

    public static ShowcaseTooltip build(Context context) {
        return new ShowcaseTooltip();
    }

    public ShowcaseTooltip customView(View view) {
        this.view = view;
        margins.setEmpty();
        return this;
    }

    /** margins: space kept around the view, in pixels (left, top, right, bottom). */
    public ShowcaseTooltip customView(View view, Rect margins) {
        this.view = view;
        this.margins.set(margins);
        return this;
    }
}
