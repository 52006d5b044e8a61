/*
 * Sits between AudioRecordHelper and the app's record listeners and uses the native VadJni
 * detector to find where speech starts and ends. startRecord stops any running session, resets
 * per-session state, registers the caller's listener and hands itself to the recorder, which then
 * drives onStart and onFrame. Before speech is seen, frames are kept in osBuffer. When speech
 * begins, up to the last 19200 bytes are replayed to listeners after onStart(discardRate), and
 * later frames are forwarded live. Silence, time limits or a forced stop end the session with
 * onStop and a false return from onFrame. forceVad lets callers override the detector, and a dB
 * volume is published every five frames.
 */
package com.fenratia.gkid.audio;

import android.util.Log;

import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.utils.LogManager;
import com.selnetix.vadlib.VadJni;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VadRecordHelper implements RecordListener {
    private static final String TAG = "VadRecordHelper";
    private static volatile VadRecordHelper instance;
    private RecordListenerManager listenerManager = new RecordListenerManager();
    private boolean enableVad = true;
    private boolean voiceDetected = false;
    /**
     * Milliseconds after recording starts without any voice before the session is forced to stop;
     * 0 disables the check.
     */
    private long silenceTimeout = 0;
    /**
     * Minimum voice duration in milliseconds before a detected end of speech is allowed to stop
     * the session.
     */
    private long voiceMinMills = 1000;
    /**
     * Maximum voice duration in milliseconds; 0 means no upper limit.
     */
    private long voiceMaxMills = 0;
    /**
     * No stop of any kind is allowed until this many milliseconds after recording started; 0 means
     * stops are allowed at once.
     */
    private long vadStopLimit = 0;
    private long recordStartMills = 0;
    private long voiceStartMills = 0;
    private ByteArrayOutputStream osBuffer;
    /**
     * Current detector state seen by listeners: 0 while waiting for speech, 1 once speech has
     * started.
     */
    private int vad;
    // 0: follow the VAD result, 1: treat input as voice, 2: stop
    private int forceVad = 0;
    private int volume = 0;
    private float alpha = 0.05F;
    private int volumeCount = 0;
    /**
     * Frames arriving within this many milliseconds after recording starts are dropped before
     * buffering or detection.
     */
    private long discardMills = 0;
    /**
     * Time startRecord was called; getDiscardRate measures from here.
     */
    private long recordCalledMills = 0;
    /**
     * Milliseconds of pre-speech audio replayed to listeners, computed as bytes / 32, that is 32
     * bytes per millisecond.
     */
    private long buffMills = 0;
    public static VadRecordHelper getInstance() {
        if (instance == null) {
            synchronized (VadRecordHelper.class) {
                if (instance == null) {
                    instance = new VadRecordHelper();
                }
            }
        }
        return instance;
    }

    private VadRecordHelper() {
        // The VAD mode comes from the default config and is applied once, when the singleton is
        // first created.
        int vadMode = Config.defaultConfig.getEval_config().getVad_mode();
        Log.i(TAG, "VadRecordHelper: vadMode = " + vadMode);
        VadJni.init(vadMode);
    }

    public RecordListenerManager getListenerManager() {
        return listenerManager;
    }

    public boolean isRecording() {
        return AudioRecordHelper.getInstance().isRecording();
    }

    public synchronized void startRecord(long silenceTimeout, long voiceMinMills, long voiceMaxMills, boolean enableVad, long vadStopLimit, RecordListener listener) {
        recordCalledMills = System.currentTimeMillis();
        LogManager.d(TAG, "startRecord() called with: silenceTimeout = [" + silenceTimeout + "], voiceMinMills = [" + voiceMinMills + "], voiceMaxMills = [" + voiceMaxMills + "], enableVad = [" + enableVad + "], listener = [" + listener + "]");
        // Ends any previous recording and drops its pre-speech buffer before the fields below are
        // reset.
        stopRecordBase(100);
        vad = 0;
        volume = 0;
        volumeCount = 0;
        this.enableVad = enableVad;
        voiceDetected = false;
        // With VAD disabled, forceVad 1 makes every frame count as voice from the first frame on.
        forceVad = enableVad ? 0 : 1;
        recordStartMills = 0;
        voiceStartMills = 0;
        buffMills = 0;
        osBuffer = new ByteArrayOutputStream();
        this.silenceTimeout = silenceTimeout;
        this.voiceMinMills = voiceMinMills;
        this.voiceMaxMills = voiceMaxMills;
        this.vadStopLimit = vadStopLimit;
        // Listeners added here stay registered across sessions until they are removed through
        // getListenerManager().
        listenerManager.add(listener);


        // From here the recorder calls back into this object's onStart and onFrame.
        AudioRecordHelper.getInstance().startRecord(this);
    }

    /**
     * Not synchronized, unlike stopRecord; startRecord calls it while already holding the lock.
     */
    public void stopRecordBase(int wait) {
        AudioRecordHelper.getInstance().stopRecord(wait);
        if (osBuffer != null) {
            try {
                osBuffer.close();
                osBuffer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stopRecord(int wait) {
        LogManager.d(TAG, "stopRecord() called with: waitMillis = [" + wait + "]");
        stopRecordBase(wait);
    }

    public void forceStartVad() {
        LogManager.d(TAG, "forceStartVad: ");
        // Takes effect on the next frame: every frame then counts as voice, and speech starts if
        // it has not yet.
        forceVad = 1;
    }

    public void forceStopVad() {
        LogManager.d(TAG, "forceStopVad: ");
        // On the next frame, any buffered pre-speech audio is flushed to listeners and the session
        // ends.
        forceVad = 2;
    }

    public void setDiscardMills(long discardMills) {
        this.discardMills = discardMills;
    }

    /**
     * With vadStopLimit 3000, a session started 2000 ms ago cannot stop yet. Before onStart has
     * set recordStartMills, a limited session cannot stop at all.
     */
    private boolean canStopVad() {
        if (vadStopLimit > 0) {
            return recordStartMills > 0 && System.currentTimeMillis() - recordStartMills >= vadStopLimit;
        }
        return true;
    }

    @Override
    public boolean onFrame(byte[] buffer, int len) {
        // Silence timeout: still no voice, and silenceTimeout has passed since recording began, so
        // a forced stop is requested; it is handled further down in this call.
        if (enableVad && vad == 0 && recordStartMills > 0 && silenceTimeout > 0 && (System.currentTimeMillis() - recordStartMills) >= silenceTimeout) {
            if (canStopVad()) {
                forceVad = 2;
            }
        }

        // Speech that has run longer than both voiceMinMills and voiceMaxMills ends the session
        // even if the detector still hears voice.
        if (vad == 1 && voiceMaxMills > 0 && voiceStartMills > 0) {
            long vadMills = System.currentTimeMillis() - voiceStartMills;
            if (vadMills > voiceMinMills && vadMills > voiceMaxMills && canStopVad()) {
                Log.i(TAG, "onFrame: timeout");
                if (listenerManager != null) {
                    listenerManager.onStop();
                }
                return false;
            }
        }

        // recordStartMills is 0 until onStart, so the elapsed time is huge then and no frame is
        // discarded before the recorder reports start.
        if (discardMills > 0 && (System.currentTimeMillis() - recordStartMills) < discardMills) {
            return true;
        }

        // Buffering only happens before speech; this frame is included if speech is detected just
        // below.
        if (vad == 0) {
            osBuffer.write(buffer, 0, len);
        }
        int ret = 0;
        if (enableVad) {
            ret = VadJni.putVoiceFrame(buffer, len);
            // voiceDetected latches on the detector's first voice result and stays true for the
            // session.
            if (!voiceDetected && ret == 1) {
                voiceDetected = true;
            }
        }
        else {
            // Without the detector, forceVad alone decides: 1 gives voice (1), while 0 or 2 give
            // silence (0).
            ret = forceVad % 2;
        }
        calcVolume(buffer, len);
        int finalRet = ret;
        // Any forced mode overrides the detector: forceVad 1 gives 1 and forceVad 2 gives 0.
        if (forceVad > 0) {
            finalRet = forceVad % 2;
        }
        if (vad != finalRet) {
            LogManager.d(TAG, "vad ret = " + finalRet);
            if (finalRet == 1) {
                vad = finalRet;
                voiceStartMills = System.currentTimeMillis();
                byte[] bufferedBytes = osBuffer.toByteArray();
                try {
                    osBuffer.close();
                    osBuffer = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Replay at most the last 19200 bytes recorded before voice was detected
                int bufferedLen = Math.min(19200, bufferedBytes.length);
                len = bufferedLen;
                // Replaying the 19200-byte cap gives buffMills = 600 ms of audio from before
                // speech was detected.
                buffMills = bufferedLen / 32;
                if (listenerManager != null) {
                    listenerManager.onStart(getDiscardRate());
                }
                // buffer and len now point at the replay, so the forwarding step below sends the
                // buffered audio, which ends with the current frame, instead of the frame alone.
                buffer = new byte[bufferedLen];
                System.arraycopy(bufferedBytes, bufferedBytes.length - bufferedLen, buffer, 0, bufferedLen);

            }
            else if (System.currentTimeMillis() - voiceStartMills > voiceMinMills && canStopVad()) {
                vad = finalRet;
                if (listenerManager != null) {
                    listenerManager.onStop();
                }
                return false;
            }
        }
        // When speech was forced on but the detector had heard real voice and now reports silence,
        // the session ends after the minimum duration.
        if (forceVad == 1 && voiceDetected && ret == 0 && System.currentTimeMillis() - voiceStartMills > voiceMinMills) {
            if (canStopVad()) {
                if (listenerManager != null) {
                    listenerManager.onStop();
                }
                return false;
            }
        }
        if ((finalRet == 1 || vad == 1) && listenerManager != null) {
            listenerManager.onFrame(buffer, len);
        }
        // A forced stop with speech never started sends the whole pre-speech buffer as one onStart
        // and onFrame pair, then sleeps one second on the recorder's calling thread before onStop.
        if (forceVad == 2 && listenerManager != null) {
            LogManager.d(TAG, "forceVad == 2 && vadListener != null");
            if (osBuffer != null) {
                voiceStartMills = System.currentTimeMillis();
                byte[] bufferedBytes = osBuffer.toByteArray();
                try {
                    osBuffer.close();
                    osBuffer = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                buffMills = bufferedBytes.length / 32;
                listenerManager.onStart(getDiscardRate());
                if (listenerManager != null) {
                    listenerManager.onFrame(bufferedBytes, bufferedBytes.length);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            listenerManager.onStop();
        }
        // false tells the caller the session is over; every onStop path above returns false.
        return forceVad != 2;
    }

    /**
     * Shared by both calcVolume overloads.
     */
    double volumeSum = 0;
    private void calcVolume(int val) {
        if (volumeCount == 0) {
            volumeSum = 0;
        }
        volumeCount++;
        volumeSum += (double)val;
        if (volumeCount >= 5) {
            double old = volumeSum / volumeCount;
            double log = Math.log10(old);
            volume = (int) (10 * log);
            if (listenerManager != null) {
                listenerManager.onVolume(volume);
            }

            volumeCount = 0;
            volumeSum = 0;
        }
    }

    int volumeSampleCount = 0;
    // Volume in dB from the mean power of 16-bit little-endian samples, reported every 5 frames
    private void calcVolume(byte[] buffer, int len) {
        if (volumeCount == 0) {
            volumeSum = 0;
            volumeSampleCount = 0;
        }
        volumeCount++;
        for (int index = 0; index < len; index+=2) {
            // Builds a 16-bit little-endian sample as an unsigned value from the low byte and the
            // high byte.
            int val = (buffer[index] & 0xFF) + ((buffer[index + 1] & 0x0FF) << 8);
            // Values of 32768 and above are negative samples; 65535 - val turns them into a
            // magnitude, for example 0xFFFF (-1) becomes 0 and 0x8000 becomes 32767.
            if (val >= 32768) {
                val = 65535 - val;
            }
            volumeSum += (double)val * (double)val;
        }
        volumeSampleCount += len / 2;
        if (volumeCount >= 5) {
            // Mean power over every sample in the five frames, converted to decibels as 10 *
            // log10. Samples that all have magnitude 100 give a mean of 10000, which is 40 dB.
            double old = volumeSum / volumeSampleCount;
            double log = Math.log10(old);
            volume = (int) (10 * log);
            // All-silent frames give log10(0), which is negative infinity; casting that to int
            // gives Integer.MIN_VALUE, which is clamped here to 0.
            if (volume < 0) {
                volume = 0;
            }
            if (listenerManager != null) {
                listenerManager.onVolume(volume);
            }

            volumeCount = 0;
            volumeSum = 0;
            volumeSampleCount = 0;
        }
    }

    public int getVolume() {
        return isRecording() ? volume : 0;
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onStart(float discardRate) {

        // Timeouts, the stop limit and the discard window all measure from this moment. Listeners
        // get the no-argument onStart now and the discard-rate onStart only when speech begins.
        recordStartMills = System.currentTimeMillis();
        listenerManager.onStart();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onVolume(int volume) {

    }

    /**
     * Share of the time from startRecord to speech start that is not covered by replayed audio.
     * For 2000 ms to speech start and 600 ms replayed, (2000 - 600) / 2000 = 0.7; replay longer
     * than the gap gives 0.
     */
    public float getDiscardRate() {
        long total = voiceStartMills - recordCalledMills;
        if (total <= 0) {
            return 0;
        }
        long actual = total - buffMills;
        if (actual < 0) {
            actual = 0;
        }
        return (float)actual / total;
    }
}
