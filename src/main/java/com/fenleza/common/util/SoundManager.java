package com.fenleza.common.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.fenleza.config.GameConfig;
import com.hongkong.dou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sound effects through one SoundPool (each raw resource loaded on first use) and the background
 * music through a looping MediaPlayer. Effects are silent while enabled is false, unless
 * forceSound is set.
 */
public class SoundManager {

    public static boolean enabled = true;
    public static boolean forceSound;
    // True while the result dialog shows its outcome (set and cleared by ResultDialog).
    public static boolean playing;

    // Gap between the sounds given to playSounds.
    private static final long SOUND_GAP_MS = 500L;
    private static SoundManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SoundPool soundPool;
    private final SparseIntArray soundIds = new SparseIntArray();
    private final SparseBooleanArray loaded = new SparseBooleanArray();
    // Sound id -> loop count of a play asked for before its sound had loaded.
    private final SparseIntArray waiting = new SparseIntArray();
    private final List<Integer> streams = new ArrayList<>();
    private MediaPlayer music;

    private SoundManager(Context context) {
        this.context = context;
    }

    /** One manager per application; a new application (as in tests) gets a new one. */
    public static synchronized SoundManager getInstance() {
        Context app = GameConfig.activity.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.stopMusic();
                if (instance.soundPool != null) {
                    instance.soundPool.release();
                }
            }
            instance = new SoundManager(app);
        }
        return instance;
    }

    public void playSound(int resId) {
        play(false, resId);
    }

    /** Plays the first sound now and each next one SOUND_GAP_MS after the one before. */
    public void playSounds(Integer[] ids) {
        for (int i = 0; i < ids.length; i++) {
            final int resId = ids[i];
            if (i == 0) {
                playSound(resId);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playSound(resId);
                    }
                }, i * SOUND_GAP_MS);
            }
        }
    }

    public synchronized void play(boolean loop, int resId) {
        if (!enabled && !forceSound) {
            return;
        }
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int soundId, int status) {
                    onLoaded(soundId, status == 0);
                }
            });
        }
        int soundId = soundIds.get(resId);
        if (soundId == 0) {
            soundId = soundPool.load(context, resId, 1);
            soundIds.put(resId, soundId);
        }
        int loops = loop ? -1 : 0;
        // play fails (returns 0) while the sound is still loading: it then plays once loaded.
        if (!start(soundId, loops) && !loaded.get(soundId)) {
            waiting.put(soundId, loops);
        }
    }

    private synchronized void onLoaded(int soundId, boolean ok) {
        loaded.put(soundId, ok);
        int index = waiting.indexOfKey(soundId);
        if (index >= 0) {
            int loops = waiting.valueAt(index);
            waiting.removeAt(index);
            if (ok) {
                start(soundId, loops);
            }
        }
    }

    private boolean start(int soundId, int loops) {
        int stream = soundPool.play(soundId, 1f, 1f, 1, loops, 1f);
        if (stream != 0) {
            streams.add(stream);
        }
        return stream != 0;
    }

    public synchronized void stopSounds() {
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
        if (soundPool != null) {
            for (int stream : streams) {
                soundPool.stop(stream);
            }
        }
        streams.clear();
    }

    /** Starts the looping music: from the beginning when resetProgress, else where it paused. */
    public synchronized void playMusic(boolean resetProgress) {
        if (music == null) {
            // null when the track can't be opened (e.g. Robolectric without media info for it)
            music = MediaPlayer.create(context, R.raw.bg_music);
            if (music == null) {
                return;
            }
            music.setLooping(true);
        } else if (resetProgress) {
            music.seekTo(0);
        }
        if (!music.isPlaying()) {
            music.start();
        }
    }

    public synchronized void pauseMusic() {
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public synchronized void stopMusic() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
    }
}
