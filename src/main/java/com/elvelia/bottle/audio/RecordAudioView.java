/*
 * Builds a compound record button that captures a voice clip through the shared AudioRecordManager
 * and plays it back through AudioPlayManager. It has two modes: hold the button to record and
 * release to deliver the clip at once, or tap to start, tap to stop, tap to play, then confirm
 * with an OK button. The touch, click and long-click handlers and the recorder callbacks all share
 * one curStatus value, and each acts only in the states it expects. Construction inflates the
 * layout, wires the handlers, creates the cache folder, requests permissions and installs the
 * recorder listener. Attaching to a window installs that listener again, because detaching during
 * a take swaps in a no-op one.
 */
package com.elvelia.bottle.audio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.bottle.R;
import com.elvelia.bottle.audio.library.AudioPlayManager;
import com.elvelia.bottle.audio.library.AudioRecordManager;
import com.elvelia.bottle.audio.library.IAudioPlayListener;
import com.elvelia.bottle.audio.library.IAudioRecordListener;
import com.elvelia.bottle.utils.TimeUtil;
import com.elvelia.bottle.widget.CircleProgressView;
import com.elvelia.bottle.widget.CircleRelativeLayout;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.namee.permissiongen.PermissionGen;

public class RecordAudioView extends FrameLayout {

    /**
     * Subfolder of the app's external cache directory where clips are written; setupAudio creates
     * it.
     */
    private static final String AUDIO_DIR_NAME = "audio_cache";
    /**
     * Recording limit in seconds, given to the recorder and used to size the circular progress
     * while recording (61000 ms of animation, see startCircleProgress).
     */
    private static final int MAX_VOICE_TIME = 60;
    /**
     * Elapsed-time ticker; a cancelled Timer cannot be scheduled again, so renderTimeProgress
     * creates a new one each time.
     */
    Timer timer;
    TextView actionText;
    TextView actionTime;
    ImageView actionIcon;
    ImageView actionCancel;
    ImageView actionOk;
    CircleRelativeLayout audioOutside;
    CircleRelativeLayout audioBtn;
    CircleProgressView audioProgress;
    private Context mContext;
    /**
     * First styleable attribute; "small" selects the compact layout, and any other value,
     * including null, selects the full one.
     */
    private String audioSize = "";
    private Animation animation;

    /**
     * Latest clip reported by the recorder; cleared when a new take starts, and checked before
     * playback, OK or delivery.
     */
    private File curVoiceFile;
    /**
     * Shared by every handler and recorder callback, so a state change in one decides what the
     * others do next.
     */
    private Status curStatus = Status.Waiting;

    /**
     * Touch is a hold-to-talk take, Recording a tapped take, Short a take the recorder rejected,
     * Finish a stored clip that is not playing, Playing its playback and Waiting idle.
     */
    public enum Status {
        Touch,
        Short,
        Waiting,
        Recording,
        Finish,
        Playing
    }

    public RecordAudioView(Context context) {
        this(context, null);
    }

    public RecordAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read before init so the layout choice is known when inflating.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecordAudioView);
        audioSize = array.getString(0);
        array.recycle();
        init();
    }

    /**
     * Static no-op listener holding no reference to any view, installed on detach so the singleton
     * recorder stops calling into this one.
     */
    private static final IAudioRecordListener IDLE_RECORD_LISTENER = new IAudioRecordListener() {
        @Override
        public void initTipView() {
        }

        @Override
        public void setRecordingTipView() {
        }

        @Override
        public void onStartRecord() {
        }

        @Override
        public void setAudioShortTipView() {
        }

        @Override
        public void setCancelTipView() {
        }

        @Override
        public void destroyTipView() {
        }

        @Override
        public void setTimeoutTipView(int seconds) {
        }

        @Override
        public void onFinish(Uri audioUri, int duration) {
        }

        @Override
        public void onAudioDBChanged(int db) {
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initAudioManager();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Discards an ongoing take and releases the shared recorder's listener, so the recorder
        // does not keep this view once it leaves the window.
        if (curStatus == Status.Touch || curStatus == Status.Recording) {
            AudioRecordManager.getInstance(mContext).willCancelRecord();
            AudioRecordManager.getInstance(mContext).stopRecord();
            AudioRecordManager.getInstance(mContext).setAudioRecordListener(IDLE_RECORD_LISTENER);
        }
        // Also stops playback and hides Cancel and OK, so a detached view never keeps a clip
        // playing.
        reset();
    }

    /**
     * Returns the UI to idle without clearing curVoiceFile or touching the recorder; the next
     * initTipView clears the file.
     */
    private void reset() {
        curStatus = Status.Waiting;
        setActionText("按住说话，点击录音", R.color.colorFont2);
        actionIcon.setBackgroundResource(R.drawable.ic_audio_fill);
        actionTime.setAlpha(0f);
        audioOutside.clearAnimation();
        clearTimeProgress();
        clearCircleProgress();
        actionCancel.setVisibility(GONE);
        actionOk.setVisibility(GONE);
        AudioPlayManager.getInstance().stopPlay();

    }

    /**
     * Opens the clip in a throwaway MediaPlayer only to read its length; milliseconds are
     * integer-divided, so 4700 ms is reported as 4. Both callers check the callback and
     * curVoiceFile for null first.
     */
    private void sendRecordResult() {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(curVoiceFile.getPath());
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int duration = mp.getDuration() / 1000;
        mp.release();
        mOnVoiceButtonCallBack.onRecordSuccess(curVoiceFile, duration);
    }

    private void init() {
        mContext = getContext();
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.balloonscale);
        // equals on the literal handles a missing attribute.
        if ("small".equals(audioSize)) {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_record_audio_small, this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_record_audio, this, true);
        }

        actionText = (TextView) findViewById(R.id.action_text);
        actionTime = (TextView) findViewById(R.id.action_time);
        actionIcon = (ImageView) findViewById(R.id.action_icon);
        actionCancel = (ImageView) findViewById(R.id.audio_cancel);
        actionOk = (ImageView) findViewById(R.id.audio_ok);
        audioOutside = (CircleRelativeLayout) findViewById(R.id.audio_outside);
        audioBtn = (CircleRelativeLayout) findViewById(R.id.audio_btn);
        audioProgress = (CircleProgressView) findViewById(R.id.audio_progress);

        actionCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel drops the take from the UI only; the file stays in the cache folder.
                reset();
            }
        });

        actionOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting first means playback is stopped and status is Waiting by the time the
                // host receives the clip.
                reset();
                if (mOnVoiceButtonCallBack != null && curVoiceFile != null) {
                    sendRecordResult();
                }
            }
        });

        // Long press starts hold-to-talk, only from Waiting; returning true consumes the press so
        // the tap handler does not also run for it.
        audioBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (curStatus == Status.Waiting) {
                    curStatus = Status.Touch;
                    AudioRecordManager.getInstance(mContext).startRecord();
                }
                return true;
            }
        });

        // Tap cycle is Waiting to Recording to Finish to Playing and back to Finish; taps in Touch
        // or Short do nothing.
        audioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (curStatus == Status.Waiting) {
                    curStatus = Status.Recording;
                    actionIcon.setBackgroundResource(R.drawable.ic_pause);
                    AudioRecordManager.getInstance(mContext).startRecord();
                    setActionText("正在录制", R.color.colorFont2);
                } else if (curStatus == Status.Recording) {
                    curStatus = Status.Finish;
                    actionIcon.setBackgroundResource(R.drawable.ic_play);
                    AudioRecordManager.getInstance(mContext).stopRecord();
                    setActionText("录制完成", R.color.colorFont2);
                } else if (curStatus == Status.Finish) {
                    curStatus = Status.Playing;
                    actionIcon.setBackgroundResource(R.drawable.ic_pause);
                    setActionText("录制完成", R.color.colorFont2);
                    if (curVoiceFile != null) {
                        Uri uri = Uri.fromFile(curVoiceFile);
                        Log.d("P_startPlayRecord", uri.toString());
                        AudioPlayManager.getInstance().startPlay(mContext, uri, new IAudioPlayListener() {
                            @Override
                            public void onStart(Uri playUri) {
                                audioOutside.startAnimation(animation);
                                renderTimeProgress();
                                // Measures the clip again to size the ring, so a 4-second clip
                                // animates over 5000 ms.
                                MediaPlayer mp = new MediaPlayer();
                                try {
                                    mp.setDataSource(curVoiceFile.getPath());
                                    mp.prepare();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int duration = mp.getDuration() / 1000;
                                mp.release();
                                startCircleProgress(duration);
                            }

                            @Override
                            public void onStop(Uri playUri) {
                                audioOutside.clearAnimation();
                                clearTimeProgress();
                                clearCircleProgress();
                            }

                            // Natural end returns to Finish so the next tap replays the clip.
                            @Override
                            public void onComplete(Uri playUri) {
                                curStatus = Status.Finish;
                                actionIcon.setBackgroundResource(R.drawable.ic_play);
                                audioOutside.clearAnimation();
                                clearTimeProgress();
                                clearCircleProgress();
                            }
                        });
                    }
                } else if (curStatus == Status.Playing) {
                    // The player's onStop callback clears the animation, timer and ring.
                    curStatus = Status.Finish;
                    actionIcon.setBackgroundResource(R.drawable.ic_play);
                    setActionText("录制完成", R.color.colorFont2);
                    AudioPlayManager.getInstance().stopPlay();
                }
            }
        });

        // Always returns false so click and long-click detection still receive the events; it only
        // recolours the button and steers a hold-to-talk take.
        audioBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        audioBtn.setColor(getResources().getColor(R.color.colorAccentBold));
                        Log.v("onTouchEvent", "开始录音");
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (curStatus == Status.Touch) {
                            // Leaving the button area marks the take for cancellation; moving back
                            // resumes it.
                            if (isCancelled(v, event)) {
                                Log.v("onTouchEvent", "准备取消录音");
                                AudioRecordManager.getInstance(mContext).willCancelRecord();
                            } else {
                                Log.v("onTouchEvent", "继续录音");
                                AudioRecordManager.getInstance(mContext).continueRecord();
                            }
                        }
                        return false;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.v("onTouchEvent", "停止录音");
                        // Only hold-to-talk takes end on release; a tapped take runs until the
                        // next tap.
                        if (curStatus == Status.Touch) {
                            AudioRecordManager.getInstance(mContext).stopRecord();
                            audioOutside.clearAnimation();
                        }
                        // Colour is restored in every state, matching the change made on
                        // ACTION_DOWN.
                        audioBtn.setColor(getResources().getColor(R.color.colorAccent));

                        return false;
                    default:
                        return false;
                }
            }

        });
        // Must run after the views exist, since the recorder listener it installs updates them.
        setupAudio();
    }

    /**
     * Sets mAudioDir before initAudioManager reads it; public so a host can call it again.
     */
    public void setupAudio() {
        mAudioDir = new File(getContext().getExternalCacheDir(), AUDIO_DIR_NAME);
        if (!mAudioDir.exists()) {
            mAudioDir.mkdirs();
        }
        requestPermission();
        initAudioManager();
    }

    private void requestPermission() {
        // Casting requires the view to be hosted in an Activity context; 100 is the request code
        // the host's permission result handler sees.
        PermissionGen.with((Activity) (getContext())).addRequestCode(100).permissions(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WAKE_LOCK).request();
    }

    private void setActionText(String text, int colorRes) {
        actionText.setTextColor(getResources().getColor(colorRes));
        actionText.setText(text);
    }

    private void clearCircleProgress() {
        audioProgress.setProgress(0);
        audioProgress.setCurAniStatus(CircleProgressView.Status.Cancel);
    }

    /**
     * Ring runs from 0 to 10000 units over total + 1 seconds; for a 60-second take that is 61000
     * ms.
     */
    private void startCircleProgress(int total) {
        audioProgress.setProgress(0);
        audioProgress.setCurAniStatus(CircleProgressView.Status.Ok);
        audioProgress.setMax(10000);
        audioProgress.showAnimation(10000, (total + 1) * 1000);
    }

    private void clearTimeProgress() {
        // Only cancels; the field keeps the dead timer until renderTimeProgress replaces it.
        if (timer != null)
            timer.cancel();
    }

    /**
     * Seconds shown in the time label; restarted at 0 by renderTimeProgress.
     */
    int timeProgress = 0;

    /**
     * The TimerTask runs on the Timer's own thread, so each tick posts to the main looper before
     * touching views. The first tick fires immediately and shows 0, then the count rises by one
     * each second. While Waiting it hides the label and stops counting.
     */
    private void renderTimeProgress() {

        timeProgress = 0;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Update the elapsed time on the main thread once per second
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        if (curStatus == Status.Waiting) {
                            actionTime.setAlpha(0f);
                        } else {
                            actionTime.setText(TimeUtil.formatSeconds(timeProgress));
                            actionTime.setAlpha(1f);
                            timeProgress++;
                        }
                    }

                });
            }
        };
        timer.schedule(task, 0, 1000);

    }

    private File mAudioDir;

    /**
     * Points the shared recorder at this view's folder and limit and maps its events onto this
     * view's state and UI.
     */
    private void initAudioManager() {
        AudioRecordManager.getInstance(mContext).setAudioSavePath(mAudioDir.getAbsolutePath());
        AudioRecordManager.getInstance(mContext).setMaxVoiceDuration(MAX_VOICE_TIME);
        AudioRecordManager.getInstance(mContext).setAudioRecordListener(new IAudioRecordListener() {
            @Override
            public void initTipView() {
                // A new take begins, so the previous clip is forgotten and the animation, timer
                // and 60-second ring start.
                curVoiceFile = null;
                audioOutside.startAnimation(animation);
                renderTimeProgress();
                startCircleProgress(MAX_VOICE_TIME);
            }

            @Override
            public void setRecordingTipView() {
                // Hint depends on whether the take is hold-to-talk or tapped.
                if (curStatus == Status.Touch)
                    setActionText("上滑取消", R.color.colorFont2);
                else
                    setActionText("正在录制", R.color.colorFont2);

            }

            @Override
            public void onStartRecord() {
            }

            @Override
            public void setAudioShortTipView() {
                setActionText("录制时间过短", R.color.colorRed);
                // Marking Short makes the following destroyTipView return to Waiting instead of
                // Finish.
                curStatus = Status.Short;
            }

            @Override
            public void setCancelTipView() {
                // Cancel hint applies only to hold-to-talk, the only mode that checks finger
                // movement.
                if (curStatus == Status.Touch)
                    setActionText("松开取消录制", R.color.colorRed);
            }

            @Override
            public void destroyTipView() {

                // End of a take: hold-to-talk and too-short takes return to idle, while tapped
                // takes land in Finish.
                if (curStatus == Status.Touch || curStatus == Status.Short) {
                    setActionText("按住说话，点击录音", R.color.colorFont2);
                    actionIcon.setBackgroundResource(R.drawable.ic_audio_fill);
                    actionTime.setAlpha(0f);
                    curStatus = Status.Waiting;
                } else {
                    setActionText("录制完成", R.color.colorFont2);
                    actionIcon.setBackgroundResource(R.drawable.ic_play);
                    curStatus = Status.Finish;
                }
                audioOutside.clearAnimation();
                clearTimeProgress();
                clearCircleProgress();
                // Cancel and OK appear only for a tapped take whose file has already arrived
                // through onFinish.
                if (curVoiceFile != null && curStatus == Status.Finish) {
                    actionCancel.setVisibility(VISIBLE);
                    actionOk.setVisibility(VISIBLE);
                }
            }

            @Override
            public void setTimeoutTipView(int seconds) {
            }

            @Override
            public void onFinish(Uri audioUri, int duration) {
                // The clip is kept only if the file exists at the reported path.
                File file = new File(audioUri.getPath());
                if (file.exists()) {
                    Toast.makeText(mContext.getApplicationContext(), "录制成功", Toast.LENGTH_SHORT).show();
                    curVoiceFile = file;
                    // Hold-to-talk delivers at once, but only while status is still Touch, i.e.
                    // before destroyTipView has moved it to Waiting.
                    if (curStatus == Status.Touch && mOnVoiceButtonCallBack != null) {
                        sendRecordResult();
                    }
                }
            }

            @Override
            public void onAudioDBChanged(int db) {
            }
        });
    }

    private OnVoiceButtonCallBack mOnVoiceButtonCallBack;

    public void setOnVoiceButtonCallBack(OnVoiceButtonCallBack onVoiceButtonCallBack) {
        this.mOnVoiceButtonCallBack = onVoiceButtonCallBack;
    }

    /**
     * Compares raw screen coordinates with the button's on-screen bounds. Leaving either side, or
     * rising more than 40 px above the top, cancels: with the top at y=800, y=759 cancels and
     * y=761 does not. Moving below the bottom never cancels.
     */
    private boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < (location[1] - 40);
    }

    /**
     * Receives each accepted clip and its length in whole seconds, as computed by
     * sendRecordResult.
     */
    public interface OnVoiceButtonCallBack {
        void onRecordSuccess(File file, int length);
    }

}
