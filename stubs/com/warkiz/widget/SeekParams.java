// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget), which no registry serves.
package com.warkiz.widget;

/** One move of the seek bar's thumb. */
public class SeekParams {
    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
