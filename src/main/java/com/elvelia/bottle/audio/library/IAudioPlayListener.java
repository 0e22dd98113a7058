package com.elvelia.bottle.audio.library;

import android.net.Uri;

public interface IAudioPlayListener {

    void onStart(Uri uri);

    /** Playback was stopped, replaced by another clip or failed. */
    void onStop(Uri uri);

    /** Playback reached the end of the clip. */
    void onComplete(Uri uri);
}
