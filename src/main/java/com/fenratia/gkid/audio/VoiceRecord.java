/*
 * Contract for a recorder that saves audio to a path and reports through a RecordListener.
 */
package com.fenratia.gkid.audio;

public interface VoiceRecord {
    boolean isRecording();
    void startRecord(String audioPath, boolean allBase64, long limitTime, RecordListener recordListener);
    void stopRecord();
}
