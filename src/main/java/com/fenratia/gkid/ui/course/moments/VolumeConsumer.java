package com.fenratia.gkid.ui.course.moments;

import com.fenratia.gkid.audio.RecordVolumeHelper;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

/**
 * Each tick turns the microphone level (0..10000, 1000 per tenfold of power) into a bar level
 * from -1 to 8 and posts it; the playing video adds one gilly per bar.
 */
public class VolumeConsumer implements Consumer<Long> {
    private final RecordVolumeHelper recordVolumeHelper;

    public VolumeConsumer(RecordVolumeHelper recordVolumeHelper) {
        this.recordVolumeHelper = recordVolumeHelper;
    }

    @Override
    public void accept(Long tick) {
        int level = Math.max(-1, recordVolumeHelper.getVolume() / 1000 - 2);
        EventBus.getDefault().post(new MomentsVolumeEvent(level));
    }
}
