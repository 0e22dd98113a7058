/*
 * Writes engine calls, callbacks and failures to the Android log under one tag, at info, debug and
 * error level, each with its own prefix.
 */
package com.elvelia.live.logtools;

import android.util.Log;

/**
 * Log of the live rooms' engine calls and callbacks; messages are format strings.
 */
public class AppLogger {

    private static final String TAG = "LiveRoom";
    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void callApi(String format, Object... args) {
        // String.format runs before logging, so a % not meant as a format specifier must be
        // written %% or format may throw.
        Log.i(TAG, "[call] " + String.format(format, args));
    }

    public void receiveCallback(String format, Object... args) {
        Log.d(TAG, "[callback] " + String.format(format, args));
    }

    public void fail(String format, Object... args) {
        Log.e(TAG, "[fail] " + String.format(format, args));
    }
}
