package com.elvelia.bottle.audio.library;

import android.net.Uri;

/**
 * Callbacks of AudioRecordManager, all on the main thread.
 */
public interface IAudioRecordListener {

    /** A recording starts: show the recording tips. */
    void initTipView();

    /** The finger is back inside: show "recording". */
    void setRecordingTipView();

    /** The finger moved out: releasing now cancels. */
    void setCancelTipView();

    /** The last seconds before the maximum duration. */
    void setTimeoutTipView(int secondsLeft);

    /** The take was shorter than one second and is dropped. */
    void setAudioShortTipView();

    /** The recording is over (finished, cancelled or too short): hide the tips. */
    void destroyTipView();

    void onStartRecord();

    /** A kept take: the file and its length in seconds. Comes before destroyTipView. */
    void onFinish(Uri audioUri, int duration);

    /** Input level in dB while recording, about every 150 ms. */
    void onAudioDBChanged(int db);
}
