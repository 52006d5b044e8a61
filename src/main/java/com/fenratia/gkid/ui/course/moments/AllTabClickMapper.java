package com.fenratia.gkid.ui.course.moments;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Function;

import kotlin.Unit;

/**
 * A tap on the "all" tab; the activity then shows tab 1.
 */
public class AllTabClickMapper implements Function<Unit, Unit> {
    private static final String TAG = "MomentsActivity";

    private final MomentsActivity activity;

    public AllTabClickMapper(MomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit apply(Unit unit) {
        LogUtil.i(TAG, "tab click: all");
        return unit;
    }
}
