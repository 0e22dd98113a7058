/*
 * Wraps a VideoView inflated from my_video_view together with its own controls. setVideoPath
 * resets the panels and starts loading the file. Once the video is prepared, the seek bar's
 * maximum becomes the duration in milliseconds and playback starts. progressTicker then refreshes
 * the bar and the played time every 500 ms while the video plays. Detaching from the window stops
 * both the ticker and playback.
 */
package com.elvelia.bottle.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvelia.bottle.R;
import com.elvelia.bottle.utils.TimeUtil;

/**
 * A VideoView with play/pause, a seek bar with played and total time, and a retry panel shown
 * when the video cannot be played.
 */
public class MyVideoView extends FrameLayout {

    @BindView(R.id.my_video_view)
    VideoView videoView;
    @BindView(R.id.play_btn)
    ImageButton videoPlayBtn;
    @BindView(R.id.seek_bar_progress)
    SeekBar seekBarProgress;
    @BindView(R.id.controller_layout)
    ViewGroup controllerLayout;
    @BindView(R.id.already_play_text)
    TextView alreadyTextView;
    @BindView(R.id.total_play_text)
    TextView totalPlayTextView;
    @BindView(R.id.video_thumb)
    ImageView videoThumb;
    @BindView(R.id.error_layout)
    ViewGroup mErrorLayout;
    @BindView(R.id.error_btn)
    Button mErrorBtn;

    private String path;

    /**
     * The ticker reposts itself only while the video is playing. After a pause or completion it
     * makes one last update and stops.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            seekBarProgress.setProgress(position);
            // Positions are in milliseconds and are cut to whole seconds, so 65432 ms is shown as
            // 65 s.
            alreadyTextView.setText(TimeUtil.formatSeconds(position / 1000));
            if (videoView.isPlaying()) postDelayed(this, 500);
        }
    };

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.my_video_view, this);
        ButterKnife.bind(this);
        videoView.setOnPreparedListener(mp -> {
            // The maximum is in milliseconds, the same unit as getCurrentPosition and seekTo, so
            // progress values map straight onto positions.
            seekBarProgress.setMax(mp.getDuration());
            totalPlayTextView.setText(TimeUtil.formatSeconds(mp.getDuration() / 1000));
            // Playback starts on its own as soon as the video is prepared, with no tap needed.
            play();
        });
        videoView.setOnCompletionListener(mp -> {
            videoPlayBtn.setImageResource(R.drawable.ic_play);
            seekBarProgress.setProgress(0);
            // Completion resets the bar, the time and the icon, so the next tap plays from the
            // start.
            alreadyTextView.setText(TimeUtil.formatSeconds(0));
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            controllerLayout.setVisibility(GONE);
            mErrorLayout.setVisibility(VISIBLE);
            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and does not call the completion listener.
            return true;
        });
        seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The ticker's setProgress calls report fromUser
                // false, so they do not seek back.
                if (fromUser) videoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The ticker is paused during a drag so it does not pull the thumb back to the
                // playing position.
                removeCallbacks(progressTicker);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This posts the ticker once. It keeps repeating only if the video is still
                // playing.
                post(progressTicker);
            }
        });
    }

    public void setVideoPath(String path) {
        // The path is kept so the retry button can load it again.
        this.path = path;
        mErrorLayout.setVisibility(GONE);
        controllerLayout.setVisibility(VISIBLE);
        // The thumbnail covers the view until play() hides it.
        videoThumb.setVisibility(VISIBLE);
        videoView.setVideoPath(path);
    }

    private void play() {
        videoThumb.setVisibility(GONE);
        videoView.start();
        videoPlayBtn.setImageResource(R.drawable.ic_pause);
        // Removing the ticker before posting it keeps at most one ticker pending, even when play()
        // is called repeatedly.
        removeCallbacks(progressTicker);
        post(progressTicker);
    }

    /**
     * The error button reloads the stored path. Any other view passed in toggles between pause and
     * play.
     */
    void onViewClicked(View view) {
        if (view.getId() == R.id.error_btn) {
            setVideoPath(path);
        } else if (videoView.isPlaying()) {
            videoView.pause();
            videoPlayBtn.setImageResource(R.drawable.ic_play);
        } else {
            play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The ticker is stopped first so it no longer queries a view whose playback has stopped.
        removeCallbacks(progressTicker);
        videoView.stopPlayback();
        super.onDetachedFromWindow();
    }
}
