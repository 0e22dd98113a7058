/*
 * Wraps a full-size VideoView. setVideoFromSD replaces any current video and starts the new one.
 * Completion and error both go through ended, which stops playback and then calls the listener.
 */
package com.elvelia.live.giftplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a downloaded gift video over the room. When the video ends, or cannot be played, the
 * OnVideoEndedListener is told.
 */
public class GiftVideoView extends FrameLayout {

    public interface OnVideoEndedListener {
        void onVideoEnded();
    }

    private final VideoView videoView;
    private OnVideoEndedListener onVideoEndedListener;

    public GiftVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        // Places the video surface above other surfaces in the window while it stays under the
        // window's normal views.
        videoView.setZOrderMediaOverlay(true);
        videoView.setOnCompletionListener(mp -> ended());
        videoView.setOnErrorListener((mp, what, extra) -> {
            ended();
            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor calls the completion listener, and ended runs once.
            return true;
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnVideoEndedListener(OnVideoEndedListener listener) {
        this.onVideoEndedListener = listener;
    }

    public void setVideoFromSD(String path) {
        // Stopping first drops the previous video without calling the listener.
        videoView.stopPlayback();
        videoView.setVideoPath(path);
        videoView.start();
    }

    private void ended() {
        videoView.stopPlayback();
        if (onVideoEndedListener != null) onVideoEndedListener.onVideoEnded();
    }
}
