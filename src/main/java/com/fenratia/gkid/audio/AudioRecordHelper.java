/*
 * Records 16 kHz mono 16-bit PCM from the voice-communication source on a background thread and
 * passes each block to the superclass's listeners. startRecord stops any earlier session, adds the
 * listener and queues a worker; the worker opens the AudioRecord, attaches echo cancellation when
 * available, and reads until isRecording drops or onFrame returns false. stopRecord clears the
 * flag and releases the shared recorder under the sync lock, and the worker sees the null and
 * leaves its loop.
 */
package com.fenratia.gkid.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings({"deprecation", "unused"})
public class AudioRecordHelper extends RecordListenerManager {
    private static final String TAG = "AudioRecordHelper";

    // Volatile so the double-checked lazy init in getInstance publishes a fully built object.
    private static volatile AudioRecordHelper instance = null;

    private int sampleRateInHZ = 16000;
    private int encodingFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;

    private AudioRecord audioRecord;

    // Set by callers and by the worker and read on every loop pass; volatile so a stop from
    // another thread is seen without locking.
    private volatile boolean isRecording = false;
    // Guards audioRecord and the canceler between the worker and stopAudioRecord, so a read never
    // runs on a released recorder.
    private Object sync = new Object();
    // One thread, so a new session's worker only starts once the previous one has returned.
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Future<?> recordFuture;

    // 回声消除
    private AcousticEchoCanceler m_canceler = null;

    private byte[] audioData;

    private int minBufferSize;

    public static AudioRecordHelper getInstance() {
        if (instance == null) {
            synchronized (AudioRecordHelper.class) {
                if (instance == null) {
                    instance = new AudioRecordHelper();
                }
            }
        }
        return instance;
    }

    private AudioRecordHelper() {
        this.minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHZ, channelConfig, encodingFormat);
        // Frames are capped at 640 bytes, i.e. 320 16-bit samples or 20 ms at 16 kHz, or at the
        // minimum buffer size if that is smaller.
        this.audioData = new byte[Math.min(640, minBufferSize)];
    }

    public boolean isRecording() {
        return isRecording;
    }

    public synchronized void startRecord(final RecordListener listener) {
        // Waits up to 100 ms for a running session's worker before this one is queued.
        stopRecordBase(100);
        isRecording = true;
        add(listener);

        recordFuture = executorService.submit(new Runnable() {
            @Override
            public void run() {
                // A stop may land between submit and run; the task then ends here, outside the
                // try, so onStop is not called.
                if (!isRecording) {
                    return;
                }

                try {
                    synchronized (sync) {
                        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRateInHZ, channelConfig, encodingFormat, minBufferSize);
                        // Echo cancellation is attached only if the platform offers it. The
                        // canceler is released with the recorder, so each session gets its own.
                        if (isDeviceSupport()) {
                            if (initAEC(audioRecord.getAudioSessionId())) {
                                setAECEnabled(true);
                            }
                        }
                        audioRecord.startRecording();
                    }

                    onStart(0);

                    int size;
                    while (isRecording) {
                        synchronized (sync) {
                            // stopAudioRecord on another thread nulls the recorder to end the
                            // loop.
                            if (audioRecord == null) {
                                break;
                            }
                            size = audioRecord.read(audioData, 0, audioData.length);
                        }

                        // Drops a frame read after a stop was requested.
                        if (!isRecording) {
                            break;
                        }

                        // 采集到数据回调
                        if (!onFrame(audioData, size)) {
                            isRecording = false;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    isRecording = false;
                } finally {
                    // Runs on every exit from the try, by stop, listener refusal or exception, so
                    // the recorder is released and onStop is called.
                    stopAudioRecord();
                    onStop();
                }
            }
        });
    }

    private void stopAudioRecord() {
        if (audioRecord != null) {
            synchronized (sync) {
                if (audioRecord != null) {
                    try {
                        // stop and release are tried separately so release still runs if stop
                        // throws.
                        audioRecord.stop();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        audioRecord.release();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    audioRecord = null;
                    // Releasing the canceler lets the next session's initAEC create a new one, as
                    // it refuses while one is held.
                    if (m_canceler != null) {
                        m_canceler.release();
                        m_canceler = null;
                    }
                }
            }
        }
    }

    private void stopRecordBase(int waitTime) {
        // Only a running session is stopped; a second stop returns here.
        if (!isRecording) {
            return;
        }
        isRecording = false;

        stopAudioRecord();

        if (waitTime <= 0) {
            return;
        }

        try {
            if (recordFuture != null) {
                // Blocks the caller for up to waitTime ms, then returns whether or not the worker
                // is done.
                recordFuture.get(waitTime, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException | TimeoutException e) {
            // The worker failed or is still leaving its loop.
        }
    }

    public synchronized void stopRecord(int waitTime) {
        stopRecordBase(waitTime);
    }

    /**
     * Length in ms of the PCM wav at filePath (44-byte header), from its data size and the byte
     * rate in its header: 32000 bytes of 16 kHz mono 16-bit audio give 1000. 0 if it cannot be
     * read.
     */
    public static long getWavDuration(Context context, String filePath) {
        File file = new File(filePath);
        byte[] header = new byte[44];
        try (FileInputStream in = new FileInputStream(file)) {
            // A file shorter than the 44-byte header yields 0.
            if (in.read(header) != header.length) {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        // Little-endian byte rate at offsets 28 to 31: bytes 00 7D 00 00 give 0x7D00 = 32000.
        long byteRate = (header[28] & 0xffL) | (header[29] & 0xffL) << 8 | (header[30] & 0xffL) << 16 | (header[31] & 0xffL) << 24;
        if (byteRate <= 0) {
            return 0;
        }
        // Counts every byte after the header as audio: a 64044-byte file at 32000 bytes/s gives
        // 64000 * 1000 / 32000 = 2000 ms.
        return (file.length() - header.length) * 1000 / byteRate;
    }

    private boolean isDeviceSupport() {
        return AcousticEchoCanceler.isAvailable();
    }

    // Creates nothing if a canceler is already held; otherwise returns whether the platform
    // actually enabled it.
    private boolean initAEC(int audioSession) {
        if (m_canceler != null) {
            return false;
        }
        m_canceler = AcousticEchoCanceler.create(audioSession);
        if (m_canceler == null)
            return false;

        m_canceler.setEnabled(true);
        return m_canceler.getEnabled();
    }

    private boolean setAECEnabled(boolean enable) {
        if (m_canceler == null) {
            return false;
        }
        m_canceler.setEnabled(enable);
        return m_canceler.getEnabled();
    }
}
