/*
 * Plays through one shared MediaPlayer, reached by the INSTANCE singleton. startPlay stops the
 * current clip, which reports onStop to the old listener, then prepares and starts the new one
 * synchronously. Completion, error and stopPlay all end in release, which clears the player, URI
 * and listener together.
 */
package com.elvelia.bottle.audio.library;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one voice clip at a time; starting a clip stops the one playing.
 */
public class AudioPlayManager {

    private static final String TAG = "AudioPlayManager";
    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private MediaPlayer mPlayer;
    private Uri mUri;
    private IAudioPlayListener mListener;

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public void startPlay(Context context, final Uri uri, final IAudioPlayListener listener) {
        stopPlay();
        mUri = uri;
        mListener = listener;
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnCompletionListener(mp -> {
            // Events from a player that has since been replaced are ignored, so they cannot
            // release its successor.
            if (mPlayer != mp) return;
            release();
            if (listener != null) listener.onComplete(uri);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "play error " + what + "/" + extra + " " + uri);
            if (mPlayer == mp) stopPlay();
            // Returning true marks the error as handled, so no completion callback follows. The
            // listener hears onStop through stopPlay.
            return true;
        });
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context.getApplicationContext(), uri);
            player.prepare();
            player.start();
            if (listener != null) listener.onStart(uri);
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + uri, e);
            stopPlay();
        }
    }

    public void stopPlay() {
        if (mPlayer == null) return;
        // The listener and URI are captured before release clears them, so onStop can still be
        // reported.
        IAudioPlayListener listener = mListener;
        Uri uri = mUri;
        try {
            if (mPlayer.isPlaying()) mPlayer.stop();
        } catch (IllegalStateException ignored) {
        }
        release();
        if (listener != null) listener.onStop(uri);
    }

    private void release() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
        mUri = null;
        mListener = null;
    }
}
