/*
 * Plays short sound effects through one process-wide SoundPool and caches the sample id for each
 * sound name. The first play of a name loads the sample, from an app asset or from a file path,
 * and plays it from the load-complete callback once loading succeeds. Later plays use the cached
 * id directly. Public methods synchronize on the instance, and the load callback takes the same
 * lock before it records the id. release drops the pool and the cache, the play methods rebuild a
 * missing pool on demand, and reset releases and rebuilds at once.
 */
package com.fenratia.gkid.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("deprecation")
public class SoundPoolHelper {
    private static final String TAG = "SoundPoolHelper";
    /**
     * Evaluated once when the class loads, so changing the log level later has no effect on this
     * flag.
     */
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SoundPoolHelper instance;
    SoundPool soundPool;
    /**
     * Read only when a pool is built in initBase, so changing it affects only pools created
     * afterwards.
     */
    int maxStreams = 5;
    public Map<String, Integer> soundIDs = new ConcurrentHashMap<>();

    public static SoundPoolHelper getInstance() {
        if (instance == null) {
            synchronized (SoundPoolHelper.class) {
                if (instance == null) {
                    instance = new SoundPoolHelper();
                }
            }
        }
        return instance;
    }

    private SoundPoolHelper() {
        init();
    }

    public synchronized void init() {
        initBase();
    }

    public void initBase() {
        // API 21 and above use SoundPool.Builder; older devices fall back to the deprecated
        // constructor, which is what the class-level SuppressWarnings covers.
        if (Build.VERSION.SDK_INT >= 21) {
            soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
        } else {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
        // Sample ids belong to the pool that loaded them, so the cache must be emptied whenever a
        // new pool replaces the old one.
        soundIDs.clear();
    }

    public void playAsserts(final Context context, final String soundName) {
        playAsserts(context, soundName, false);
    }

    /**
     * The soundName is an asset path opened through the context's AssetManager; a missing asset
     * throws and is only printed by the catch below.
     */
    public synchronized void playAsserts(final Context context, final String soundName, boolean stopOthers) {
        try {
            if (soundPool == null) {
                initBase();
            }
            else {
                // stopOthers only pauses when a pool already existed; a pool just created by
                // initBase has nothing playing.
                if (stopOthers) {
                    soundPool.autoPause();
                }
            }
            Integer soundID = soundIDs.get(soundName);
            if (DEBUG) Log.d(TAG, "playAsserts soundID = " + soundID);
            if (soundID != null) {
                // Arguments are left and right volume 1, priority 0, loop 0 (play once) and rate 1
                // (normal speed).
                soundPool.play(soundID, 1, 1, 0, 0, 1);
            } else {
                AssetFileDescriptor afd = context.getAssets().openFd(soundName);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Status 0 means the load succeeded; a failed load is not cached, so the
                        // next call for the name tries to load it again.
                        if (status == 0) {
                            synchronized (SoundPoolHelper.this) {
                                soundIDs.put(soundName, sampleId);
                                if (DEBUG) Log.d(TAG, "onLoadComplete soundIDs.size() = " + soundIDs.size());
                            }
                            // Plays through the field rather than the callback parameter.
                            SoundPoolHelper.this.soundPool.play(sampleId, 1, 1, 0, 0, 1);
                        }
                    }
                });
                soundPool.load(afd, 1);
                afd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike playAsserts, soundName here is a file system path handed straight to SoundPool.load.
     */
    public void play(final String soundName) {
        play(soundName, false);
    }

    public synchronized void play(final String soundName, boolean stopOthers) {
        try {
            if (soundPool == null) {
                initBase();
            }
            else {
                if (stopOthers) {
                    soundPool.autoPause();
                }
            }
            Integer soundID = soundIDs.get(soundName);
            if (DEBUG) Log.d(TAG, "playAsserts soundID = " + soundID);
            if (soundID != null) {
                soundPool.play(soundID, 1, 1, 0, 0, 1);
            } else {
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        if (status == 0) {
                            synchronized (SoundPoolHelper.this) {
                                soundIDs.put(soundName, sampleId);
                                if (DEBUG) Log.d(TAG, "onLoadComplete soundIDs.size() = " + soundIDs.size());
                            }
                            SoundPoolHelper.this.soundPool.play(sampleId, 1, 1, 0, 0, 1);
                        }
                    }
                });
                // Playback happens later in the listener above, once the pool reports the sample
                // loaded.
                soundPool.load(soundName, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop and pause both use autoPause, so streams stopped here can still be continued by resume.
     */
    public synchronized void stop() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    public synchronized void pause() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    public synchronized void resume() {
        if (soundPool != null) {
            soundPool.autoResume();
        }
    }

    /**
     * After release, the next play call rebuilds the pool through initBase, but every sample has
     * to be loaded again.
     */
    public synchronized void release() {
        try {
            soundIDs.clear();
            if (soundPool != null){
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike release, the pool is rebuilt immediately, even if releasing the old one threw.
     */
    public synchronized void reset() {
        try {
            soundIDs.clear();
            if (soundPool != null){
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initBase();
    }
}
