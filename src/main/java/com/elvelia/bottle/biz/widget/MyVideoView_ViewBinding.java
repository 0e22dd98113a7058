/*
 * Fills MyVideoView's player, controller, progress, thumbnail and error views by id under the view
 * itself. The play button and the error button both send clicks to target.onViewClicked through
 * debouncing listeners. unbind() nulls every bound field and removes both listeners.
 */
package com.elvelia.bottle.biz.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class MyVideoView_ViewBinding implements Unbinder {
  private MyVideoView target;

  private View playBtnView;
  private View errorBtnView;


  /**
   * The view is its own lookup root, so its child layout must already be inflated when this runs.
   */
  public MyVideoView_ViewBinding(MyVideoView target) {
    this(target, target);
  }

  public MyVideoView_ViewBinding(final MyVideoView target, View source) {
    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, R.id.my_video_view, "field 'videoView'", VideoView.class);

    View playBtn = Utils.findRequiredView(source, R.id.play_btn, "field 'videoPlayBtn' and method 'onViewClicked'");
    target.videoPlayBtn = Utils.castView(playBtn, R.id.play_btn, "field 'videoPlayBtn'", ImageButton.class);
    // The raw view is kept so unbind() can still reach it to remove the listener after the
    // target's fields are nulled.
    playBtnView = playBtn;
    playBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons call the same handler, so onViewClicked must tell them apart by the clicked
        // view's id.
        target.onViewClicked(p0);
      }
    });

    target.seekBarProgress = Utils.findRequiredViewAsType(source, R.id.seek_bar_progress, "field 'seekBarProgress'", SeekBar.class);
    target.controllerLayout = Utils.findRequiredViewAsType(source, R.id.controller_layout, "field 'controllerLayout'", ViewGroup.class);
    target.alreadyTextView = Utils.findRequiredViewAsType(source, R.id.already_play_text, "field 'alreadyTextView'", TextView.class);
    target.totalPlayTextView = Utils.findRequiredViewAsType(source, R.id.total_play_text, "field 'totalPlayTextView'", TextView.class);
    target.videoThumb = Utils.findRequiredViewAsType(source, R.id.video_thumb, "field 'videoThumb'", ImageView.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", ViewGroup.class);

    View errorBtn = Utils.findRequiredView(source, R.id.error_btn, "field 'mErrorBtn' and method 'onViewClicked'");
    target.mErrorBtn = Utils.castView(errorBtn, R.id.error_btn, "field 'mErrorBtn'", Button.class);
    errorBtnView = errorBtn;
    errorBtn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MyVideoView target = this.target;
    // target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.videoPlayBtn = null;
    target.seekBarProgress = null;
    target.controllerLayout = null;
    target.alreadyTextView = null;
    target.totalPlayTextView = null;
    target.videoThumb = null;
    target.mErrorLayout = null;
    target.mErrorBtn = null;

    // The anonymous listeners capture target, so clearing them keeps the buttons from holding the
    // unbound view.
    playBtnView.setOnClickListener(null);
    playBtnView = null;
    errorBtnView.setOnClickListener(null);
    errorBtnView = null;
  }
}
