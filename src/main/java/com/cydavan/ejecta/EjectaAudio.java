/*
 * Keeps one process-wide audio object, created on the first getInstance call through a holder
 * class, with a concurrent map of sound entries keyed by string. initAudioSystem reads the
 * device's output sample rate and frames-per-buffer values and parses them into local integers.
 * setAudioSource only logs the given source and the calling thread.
 */
package com.cydavan.ejecta;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.modules.audio.data.SoundData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class EjectaAudio {
    private static String TAG = EjectaAudio.class.getSimpleName();

    private static EjectaAudio instance;
    /**
     * The JVM initializes this nested class only when INSTANCE is first read, so the singleton is
     * built once, on the first getInstance call, and class initialization makes that thread-safe.
     */
    private static class LazyHolder {
        private static final EjectaAudio INSTANCE = new EjectaAudio();
    }

    private ConcurrentHashMap<String, EjectaAudioData> sounds;
    private Queue<SoundData> soundQueue;
    private HashMap<Integer, String> soundsLoadedBySoundPool;

    private SoundPool soundPool;

    private EjectaAudio() {
        sounds = new ConcurrentHashMap<>();
        soundsLoadedBySoundPool = new HashMap<>();
        soundQueue = new LinkedList<>();
    }

    public static EjectaAudio getInstance () {
        return LazyHolder.INSTANCE;
    }

    /**
     * Returns the live shared map rather than a copy, so whatever a caller adds or removes is seen
     * by every other user of the singleton.
     */
    public ConcurrentHashMap<String, EjectaAudioData> getSounds() {
        return sounds;
    }

    public static void initAudioSystem() {
        Log.d(TAG, "[CES] initAudioSystem");
        // Both AudioManager properties exist only from API 17 (JELLY_BEAN_MR1), so older devices
        // skip the query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager am = (AudioManager)MainApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
            String pp = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            String pbs = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            // Integer.parseInt throws NumberFormatException for a null or non-numeric string, and
            // that exception propagates out of initAudioSystem.
            Integer sr = Integer.parseInt(pp);
            Integer lowLatencyBufferSize = Integer.parseInt(pbs);
        }

    }

    public static void setAudioSource(String url) {
        Log.d("DDI", "[CES] EjectaAudio::setAudioSource thread id " + Thread.currentThread().getId() + " / source = " + url);
    }
}
