package com.evsanor.std.rooms;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Background music and sound effects for the whole app. ActivityStart calls init first; every
 * screen then calls resume and pause from its onResume and onPause, so the music plays while the
 * app is in front. The mute, music and sound flags are kept across starts, and the music follows a
 * change of them at once.
 */
public class ControllerAudio {
    private static final String PREFS_NAME = "audio";
    private static final String KEY_MUTE = "mute";
    private static final String KEY_MUSIC = "music";
    private static final String KEY_SOUND = "sound";

    private static ControllerAudio instance;

    private Context context;
    private SharedPreferences prefs;
    private MediaPlayer music;
    private SoundPool sounds;
    private int soundClick, soundFind, soundMiss, soundHint, soundWin, soundLose;
    private boolean muteFlag, musicFlag, soundFlag, inFront;

    public static synchronized ControllerAudio getInstance() {
        if (instance == null) instance = new ControllerAudio();
        return instance;
    }

    /**
     * Loads the flags and the sounds once for the app; later calls from the same app change
     * nothing, so the music goes on.
     */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == this.context) return;
        this.context = app;

        prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        muteFlag = prefs.getBoolean(KEY_MUTE, false);
        musicFlag = prefs.getBoolean(KEY_MUSIC, true);
        soundFlag = prefs.getBoolean(KEY_SOUND, true);

        sounds = new SoundPool.Builder().setMaxStreams(4).build();
        soundClick = sounds.load(app, R.raw.sound_click, 1);
        soundFind = sounds.load(app, R.raw.sound_find, 1);
        soundMiss = sounds.load(app, R.raw.sound_miss, 1);
        soundHint = sounds.load(app, R.raw.sound_hint, 1);
        soundWin = sounds.load(app, R.raw.sound_win, 1);
        soundLose = sounds.load(app, R.raw.sound_lose, 1);

        // create returns null when the music cannot be prepared; the game then runs without it.
        music = MediaPlayer.create(app, R.raw.music);
        if (music != null) music.setLooping(true);
        inFront = false;
    }

    public void resume() {
        inFront = true;
        updateMusic();
    }

    public void pause() {
        inFront = false;
        updateMusic();
    }

    public void playClick() {
        play(soundClick);
    }

    public void playFind() {
        play(soundFind);
    }

    public void playMiss() {
        play(soundMiss);
    }

    public void playHint() {
        play(soundHint);
    }

    public void playWin() {
        play(soundWin);
    }

    public void playLose() {
        play(soundLose);
    }

    public boolean getMuteFlag() {
        return muteFlag;
    }

    public void setMuteFlag(boolean muteFlag) {
        this.muteFlag = muteFlag;
        saveFlags();
    }

    public boolean getMusicFlag() {
        return musicFlag;
    }

    public void setMusicFlag(boolean musicFlag) {
        this.musicFlag = musicFlag;
        saveFlags();
    }

    public boolean getSoundFlag() {
        return soundFlag;
    }

    public void setSoundFlag(boolean soundFlag) {
        this.soundFlag = soundFlag;
        saveFlags();
    }

    private void saveFlags() {
        prefs.edit()
                .putBoolean(KEY_MUTE, muteFlag)
                .putBoolean(KEY_MUSIC, musicFlag)
                .putBoolean(KEY_SOUND, soundFlag)
                .apply();
        updateMusic();
    }

    private void updateMusic() {
        if (music == null) return;
        if (inFront && musicFlag && !muteFlag) {
            if (!music.isPlaying()) music.start();
        } else if (music.isPlaying()) {
            music.pause();
        }
    }

    private void play(int soundId) {
        if (soundFlag && !muteFlag) sounds.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
