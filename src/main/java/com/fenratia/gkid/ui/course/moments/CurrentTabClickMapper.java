/*
 * Pass-through step in a stream of tab clicks: it logs the tap and hands the same Unit on, so the
 * steps after it react.
 */
package com.fenratia.gkid.ui.course.moments;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Function;

import kotlin.Unit;

/**
 * A tap on the "current" tab; the activity then shows tab 0.
 */
public class CurrentTabClickMapper implements Function<Unit, Unit> {
    private static final String TAG = "MomentsActivity";

    private final MomentsActivity activity;

    public CurrentTabClickMapper(MomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit apply(Unit unit) {
        LogUtil.i(TAG, "tab click: current");
        // Returning the input unchanged keeps the click flowing down the chain.
        return unit;
    }
}
