// Stand-in for the voice-activity library com.selnetix.vadlib (a native library that no registry serves),
// written from its caller audio/VadRecordHelper: frames of 16-bit little-endian mono PCM at 16 kHz
// (32 bytes per ms); putVoiceFrame answers 1 for voice and 0 for silence.
package com.selnetix.vadlib;

public final class VadJni {
    /** Level in dB (10·log10 of the mean square sample) from which a frame is voice, in mode 0. */
    private static final double BASE_THRESHOLD_DB = 40;
    /** Each mode step up asks this many dB more: mode 3 is the strictest. */
    private static final double THRESHOLD_STEP_DB = 3;
    /** Silence shorter than this after voice still counts as voice, so pauses between words do not end it. */
    private static final int HANGOVER_MS = 300;
    private static final int BYTES_PER_MS = 32;

    private static double thresholdDb = BASE_THRESHOLD_DB;
    private static int hangoverLeftMs;

    private VadJni() {
    }

    /** mode 0 to 3, higher being stricter about what counts as voice; values outside are clamped. */
    public static synchronized void init(int mode) {
        int clamped = Math.max(0, Math.min(3, mode));
        thresholdDb = BASE_THRESHOLD_DB + THRESHOLD_STEP_DB * clamped;
        hangoverLeftMs = 0;
    }

    /** Judges the first len bytes of buffer: 1 when voice, 0 when silence. */
    public static synchronized int putVoiceFrame(byte[] buffer, int len) {
        int samples = Math.min(len, buffer.length) / 2;
        if (samples == 0) {
            return 0;
        }
        double sumSquares = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((buffer[2 * i] & 0xFF) | (buffer[2 * i + 1] << 8));
            sumSquares += (double) sample * sample;
        }
        double levelDb = 10 * Math.log10(sumSquares / samples);
        if (levelDb >= thresholdDb) {
            hangoverLeftMs = HANGOVER_MS;
            return 1;
        }
        if (hangoverLeftMs > 0) {
            hangoverLeftMs -= samples * 2 / BYTES_PER_MS;
            return 1;
        }
        return 0;
    }
}
