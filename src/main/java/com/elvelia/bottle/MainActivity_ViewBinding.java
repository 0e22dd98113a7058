/*
 * Assigns MainActivity's match-loading views to its fields from a root view, which the
 * one-argument constructor takes from the window's decor view. Every lookup is required, so a
 * missing id fails when the binding is created. Unbind nulls each field and the stored target, so
 * views are released after teardown; a second unbind throws.
 */
package com.elvelia.bottle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.audioMatchLoading = Utils.findRequiredViewAsType(source, R.id.audioMatchLoading, "field 'audioMatchLoading'", LinearLayout.class);
    target.matchLoadingTitle = Utils.findRequiredViewAsType(source, R.id.matchLoadingTitle, "field 'matchLoadingTitle'", TextView.class);
    target.matchLoadingText = Utils.findRequiredViewAsType(source, R.id.matchLoadingText, "field 'matchLoadingText'", TextView.class);
    target.audioLoading = Utils.findRequiredViewAsType(source, R.id.audioLoading, "field 'audioLoading'", ImageView.class);
    // quitMatchLoading is kept as a plain View because no widget-specific type is needed for it.
    target.quitMatchLoading = Utils.findRequiredView(source, R.id.quitMatchLoading, "field 'quitMatchLoading'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Null target means unbind already ran; the exception makes a double unbind visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioMatchLoading = null;
    target.matchLoadingTitle = null;
    target.matchLoadingText = null;
    target.audioLoading = null;
    target.quitMatchLoading = null;
  }
}
