/*
 * Tracks recording loudness as a rolling average. onFrame turns each 16-bit little-endian PCM
 * frame into a level from 0 to 10000 and keeps the latest 10, and getVolume averages them. Start,
 * stop and error all empty the window.
 */
package com.fenratia.gkid.audio;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RecordVolumeHelper implements RecordListener {

    private static final String TAG = "RecordVolumeHelper";

    private Queue<Integer> levels = new ConcurrentLinkedQueue<>();

    private int calcLevel(byte[] buffer, int readSize) {
        long sum = 0;
        for (int i = 0; i < readSize; i += 2) {
            // Two bytes form one sample, low byte first; values at or above 0x8000 are folded to
            // their distance below 0xffff to get a magnitude.
            int value = (buffer[i] & 0xff) + ((buffer[i + 1] & 0xff) << 8);
            if (value >= 0x8000) {
                value = 0xffff - value;
            }
            sum += value * value;
        }

        // The level is 1000 times log10 of the mean squared sample: two samples of magnitude 100
        // give a mean of 10000 and a level of 4000. All-silent input gives log10(0), which is
        // negative infinity, casts to Integer.MIN_VALUE and clamps to 0.
        long a = sum / (readSize / 2);
        double tem = Math.log10(a);

        int tLevel = (int) (tem * 1000);
        if (tLevel < 0) {
            tLevel = 0;
        }
        if (tLevel > 10000) {
            tLevel = 10000;
        }

        return tLevel;
    }

    public int getVolume() {
        int size = levels.size();
        if (size > 0) {
            int sum = 0;
            for (int volume : levels) {
                sum += volume;
            }

            return sum / size;
        }
        return 0;
    }

    @Override
    public void onStart(float discardRate) {
        levels.clear();
    }

    @Override
    public boolean onFrame(byte[] buffer, int count) {

        int level = calcLevel(buffer, count);
        while (levels.size() >= 10) {
            levels.remove();
        }
        levels.add(level);
        return true;
    }

    @Override
    public void onStop() {
        levels.clear();
    }

    @Override
    public void onError(Exception e) {
        levels.clear();
    }

    @Override
    public void onVolume(int volume) {
    }
}
