/*
 * Compound view that inflates a name label, a progress label and a SeekBar, taking the name from
 * the seekbar_name XML attribute. Callers attach listeners through getSeekBar. setProgress updates
 * only the label text, so callers move the thumb and the label separately.
 */
package com.elvelia.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvelia.live.R;

public class SoundEffectsSeekBar extends ConstraintLayout {

    private AppCompatSeekBar seekBar;
    private TextView mTvSeekbarProgress;

    public SoundEffectsSeekBar(Context context) {
        this(context, null);
    }

    public SoundEffectsSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundEffectsSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarWithSound);
        View rootView = inflate(context, R.layout.liveshow_view_seekbar, this);

        // The name is read before recycle, because the TypedArray cannot be used afterwards.
        String seekBarName = a.getString(R.styleable.SeekBarWithSound_seekbar_name);
        a.recycle();

        TextView tvSeekbarName = rootView.findViewById(R.id.tv_seekbar_name);
        mTvSeekbarProgress = rootView.findViewById(R.id.tv_seekbar_progress);
        seekBar = rootView.findViewById(R.id.seekBar);

        tvSeekbarName.setText(seekBarName);
    }

    /**
     * Changes only the text; the SeekBar's own progress stays as it is.
     */
    public void setProgress(int progress) {
        mTvSeekbarProgress.setText(String.valueOf(progress));
    }

    public AppCompatSeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Replaces only the stored reference; the inflated SeekBar stays in the layout.
     */
    public void setSeekBar(AppCompatSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
