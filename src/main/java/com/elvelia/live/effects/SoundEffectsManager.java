/*
 * Copies the bundled songs into app storage once. It then plays a chosen song on a single Zego
 * media player, created lazily, with aux mixing and repeat on. It also sets capture volume and
 * microphone mute on the shared engine. The other fields are indexes and volumes that the class
 * stores for callers. playingPosition links audioEffectPlayer, its asynchronous load callback and
 * audioEffectStop, so only the position requested last may start or stop playback.
 */
package com.elvelia.live.effects;

import android.content.Context;
import android.util.Log;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.ZegoMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sound-effect state of the live room, kept across openings of SoundEffectsDialog: the background
 * song (played by a Zego media player mixed into the published stream), the voice-changer preset,
 * and the music and voice volumes.
 */
public class SoundEffectsManager {

    private static final String TAG = "SoundEffectsManager";
    /** The bundled background songs, shipped as assets "bgm/<name>", in list order. */
    private static final String[] SONGS = {"bgm_1.wav", "bgm_2.wav", "bgm_3.wav", "bgm_4.wav"};
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SoundEffectsManager singleton;

    /**
     * Pre-filled with one empty path per song so the list always has SONGS.length entries and
     * set(i, ...) is valid.
     */
    private final List<String> mSongFilePaths = new ArrayList<>(Collections.nCopies(SONGS.length, ""));
    private ZegoMediaPlayer mPlayer;
    /**
     * The position whose load was requested last, or -1 when nothing plays.
     */
    private int playingPosition = -1;
    /**
     * A selection index kept for callers, -1 for none; audioEffectPlayer does not change it.
     */
    private int backgroundSoundPosition = -1;
    private int voiceChangePosition = 0;
    private String voiceChangerPreset = "NONE";
    private int musicVolume = 50;
    private int vocalVolume = 100;

    public static SoundEffectsManager getInstance() {
        if (singleton == null) {
            synchronized (SoundEffectsManager.class) {
                if (singleton == null) singleton = new SoundEffectsManager();
            }
        }
        return singleton;
    }

    /**
     * Copies the bundled songs to the app's files and records their paths; a song that is not
     * bundled keeps an empty path.
     */
    public void initLocalAudioEffectlist(Context context) {
        File dir = new File(context.getFilesDir(), "bgm");
        dir.mkdirs();
        for (int i = 0; i < SONGS.length; i++) {
            File file = new File(dir, SONGS[i]);
            // An existing file is not copied again, so later calls only refresh the path list.
            if (!file.exists()) {
                try (InputStream in = context.getAssets().open("bgm/" + SONGS[i]);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                } catch (IOException e) {
                    // Removes a partly written file so the exists() check below reports the song
                    // missing and a later call retries the copy.
                    file.delete();
                    Log.w(TAG, "no bundled song " + SONGS[i]);
                }
            }
            mSongFilePaths.set(i, file.exists() ? file.getAbsolutePath() : "");
        }
    }

    public List<String> getmSongFilePaths() {
        return mSongFilePaths;
    }

    public void audioEffectPlayer(int position, String path) {
        ZegoExpressEngine engine = ZegoExpressEngine.getEngine();
        // Ignores the empty paths recorded for missing songs, and calls made before the engine
        // exists.
        if (engine == null || path == null || path.isEmpty()) return;
        if (mPlayer == null) mPlayer = engine.createMediaPlayer();
        if (mPlayer == null) return;
        final ZegoMediaPlayer player = mPlayer;
        // Stops the current song before loading, so only one song plays at a time.
        player.stop();
        player.enableAux(true);
        player.enableRepeat(true);
        player.setVolume(musicVolume);
        playingPosition = position;
        // Loading is asynchronous. If play(0) is followed by play(1) before song 0 loads,
        // playingPosition is 1, so song 0's callback does nothing. audioEffectStop, which sets -1,
        // has the same effect.
        player.loadResource(path, errorCode -> {
            if (errorCode == 0 && playingPosition == position) {
                player.start();
            } else if (errorCode != 0) {
                Log.w(TAG, "load " + path + " failed: " + errorCode);
            }
        });
    }

    public void audioEffectStop(int position) {
        // A stale position from an earlier pick leaves playback alone.
        if (mPlayer != null && position == playingPosition) {
            mPlayer.stop();
            playingPosition = -1;
        }
    }

    public void setVolume(int volume) {
        // Changes only the live player; the level used for later songs is musicVolume, which
        // setMusicVolume stores.
        if (mPlayer != null) mPlayer.setVolume(volume);
    }

    /** Volume of the own voice; 0 mutes the microphone. */
    public void setCaptureVolume(int volume) {
        ZegoExpressEngine engine = ZegoExpressEngine.getEngine();
        if (engine != null) {
            engine.setCaptureVolume(volume);
            // Any volume above 0 unmutes the microphone again.
            engine.muteMicrophone(volume == 0);
        }
    }

    public void setVoiceChangerPreset(String preset) {
        voiceChangerPreset = preset;
        Log.i(TAG, "voice changer " + voiceChangerPreset);
    }

    public int getBackgroundSoundPosition() {
        return backgroundSoundPosition;
    }

    public void setBackgroundSoundPosition(int position) {
        backgroundSoundPosition = position;
    }

    public int getVoiceChangePosition() {
        return voiceChangePosition;
    }

    public void setVoiceChangePosition(int position) {
        voiceChangePosition = position;
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(int volume) {
        musicVolume = volume;
    }

    public int getVocalVolume() {
        return vocalVolume;
    }

    public void setVocalVolume(int volume) {
        vocalVolume = volume;
    }
}
