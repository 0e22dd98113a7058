/*
 * Keeps one recorder per process, created lazily with double-checked locking from the application
 * context. startRecord writes a timestamped .aac file and schedules mTick on the main looper. Each
 * tick reports the level, shows the countdown near the end and stops the take at the maximum.
 * stopRecord is the single end point: it stops the ticks and the recorder, then deletes the file
 * or hands it to the listener.
 */
package com.elvelia.bottle.audio.library;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

/**
 * Records voice clips (AAC in an ADTS file) into the save folder, up to the maximum duration.
 * A take can be cancelled by willCancelRecord before stopRecord; takes under one second are
 * dropped.
 */
public class AudioRecordManager {

    private static final String TAG = "AudioRecordManager";
    /**
     * Period in milliseconds of the level and time checks.
     */
    private static final long DB_INTERVAL = 150;
    /**
     * The countdown tip shows once this many seconds or fewer are left.
     */
    private static final int TIMEOUT_TIP_SECONDS = 10;
    /**
     * volatile so the double-checked lazy creation publishes a fully built instance.
     */
    private static volatile AudioRecordManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAudioRecordListener mListener;
    private String mSavePath;
    /**
     * Maximum take length in seconds.
     */
    private int mMaxDuration = 60;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    /**
     * Set by willCancelRecord and cleared by continueRecord or a new start. stopRecord reads it to
     * drop the take.
     */
    private boolean mCancel;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRecorder == null) return;
            int amplitude = mRecorder.getMaxAmplitude();
            if (mListener != null) {
                // The level is 20·log10 of the peak amplitude since the last call. For example,
                // 1000 gives 60 and 32767 gives 90; 0 or 1 reports 0.
                mListener.onAudioDBChanged(amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0);
            }
            // Counted in whole seconds. With a 60-second maximum, 50.4 s elapsed leaves 10, so the
            // countdown shows 10.
            int elapsed = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
            int left = mMaxDuration - elapsed;
            if (left <= 0) {
                stopRecord();
                return;
            }
            // No countdown is shown while the take is marked for cancel.
            if (left <= TIMEOUT_TIP_SECONDS && !mCancel && mListener != null) {
                mListener.setTimeoutTipView(left);
            }
            mHandler.postDelayed(this, DB_INTERVAL);
        }
    };

    private AudioRecordManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AudioRecordManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AudioRecordManager.class) {
                if (sInstance == null) sInstance = new AudioRecordManager(context);
            }
        }
        return sInstance;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        mListener = listener;
    }

    public void setAudioSavePath(String path) {
        mSavePath = path;
    }

    public void setMaxVoiceDuration(int seconds) {
        mMaxDuration = seconds;
    }

    public void startRecord() {
        // A start while already recording is ignored.
        if (mRecorder != null) return;
        // With no save path set, takes go to the app cache directory.
        File dir = mSavePath != null ? new File(mSavePath) : mContext.getCacheDir();
        dir.mkdirs();
        mFile = new File(dir, "voice_" + System.currentTimeMillis() + ".aac");
        mCancel = false;
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(16000);
            recorder.setAudioEncodingBitRate(32000);
            recorder.setOutputFile(mFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder and the file are discarded and no listener call is made.
            Log.w(TAG, "cannot record", e);
            recorder.release();
            mFile.delete();
            return;
        }
        mRecorder = recorder;
        mStartTime = SystemClock.elapsedRealtime();
        if (mListener != null) {
            mListener.initTipView();
            mListener.setRecordingTipView();
            mListener.onStartRecord();
        }
        // The first check runs one interval after the start.
        mHandler.postDelayed(mTick, DB_INTERVAL);
    }

    public void willCancelRecord() {
        if (mRecorder == null) return;
        mCancel = true;
        if (mListener != null) mListener.setCancelTipView();
    }

    public void continueRecord() {
        if (mRecorder == null) return;
        mCancel = false;
        if (mListener != null) mListener.setRecordingTipView();
    }

    public void stopRecord() {
        if (mRecorder == null) return;
        mHandler.removeCallbacks(mTick);
        // Measured before stop and truncated to whole seconds, so 0.9 s becomes 0 and is dropped
        // below as too short.
        int duration = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // When stop throws, the take counts as 0 seconds and goes into the too-short branch.
            duration = 0;
        }
        mRecorder.release();
        mRecorder = null;
        // With no listener the method ends here and the file stays on disk.
        if (mListener == null) return;
        if (mCancel) {
            mFile.delete();
            mListener.destroyTipView();
        } else if (duration < 1) {
            mFile.delete();
            mListener.setAudioShortTipView();
            // The short tip stays for 500 ms. It is hidden only if no new take has started
            // meanwhile.
            mHandler.postDelayed(() -> {
                if (mRecorder == null && mListener != null) mListener.destroyTipView();
            }, 500);
        } else {
            // The length is capped at the maximum, since the last tick can stop a little after the
            // limit.
            mListener.onFinish(Uri.fromFile(mFile), Math.min(duration, mMaxDuration));
            mListener.destroyTipView();
        }
    }
}
