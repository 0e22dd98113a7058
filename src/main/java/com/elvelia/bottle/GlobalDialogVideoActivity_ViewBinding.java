/*
 * Wires four view fields of GlobalDialogVideoActivity to views looked up in a root view, and
 * clears them again on unbind. The one-argument constructor uses the window's decor view as that
 * root. Each lookup is required and type-checked, so a layout lacking any of these ids fails while
 * the binding is being constructed.
 */
package com.elvelia.bottle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GlobalDialogVideoActivity_ViewBinding implements Unbinder {
  private GlobalDialogVideoActivity target;

  public GlobalDialogVideoActivity_ViewBinding(GlobalDialogVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GlobalDialogVideoActivity_ViewBinding(GlobalDialogVideoActivity target, View source) {
    this.target = target;

    target.bgView = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bgView'", ImageView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", ImageView.class);
    target.call = Utils.findRequiredViewAsType(source, R.id.call, "field 'call'", ImageView.class);
    target.configText = Utils.findRequiredViewAsType(source, R.id.configText, "field 'configText'", TextView.class);
  }

  @Override
  public void unbind() {
    GlobalDialogVideoActivity target = this.target;
    // Unbind may succeed only once; clearing target first makes any second call throw instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgView = null;
    target.avatarView = null;
    target.call = null;
    target.configText = null;
  }
}
