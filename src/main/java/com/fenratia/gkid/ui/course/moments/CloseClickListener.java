/*
 * Consumer of close-button clicks that finishes the activity it was built with; the emitted Unit
 * carries nothing and is ignored.
 */
package com.fenratia.gkid.ui.course.moments;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

/**
 * The close button leaves the moments screen.
 */
public class CloseClickListener implements Consumer<Unit> {
    private final MomentsActivity activity;

    public CloseClickListener(MomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Unit unit) {
        activity.finish();
    }
}
