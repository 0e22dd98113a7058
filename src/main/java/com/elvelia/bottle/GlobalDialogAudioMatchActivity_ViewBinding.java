/*
 * Finds four views of the activity by id and stores them in its fields, then sets those fields
 * back to null on unbind.
 */
package com.elvelia.bottle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GlobalDialogAudioMatchActivity_ViewBinding implements Unbinder {
  private GlobalDialogAudioMatchActivity target;

  public GlobalDialogAudioMatchActivity_ViewBinding(GlobalDialogAudioMatchActivity target) {
    // Searches from the window's decor view, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public GlobalDialogAudioMatchActivity_ViewBinding(GlobalDialogAudioMatchActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has another type; the quoted text names the field
    // in that error.
    target.bgView = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bgView'", ImageView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", ImageView.class);
    target.call = Utils.findRequiredViewAsType(source, R.id.call, "field 'call'", ImageView.class);
    target.configText = Utils.findRequiredViewAsType(source, R.id.configText, "field 'configText'", TextView.class);
  }

  @Override
  public void unbind() {
    GlobalDialogAudioMatchActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgView = null;
    target.avatarView = null;
    target.call = null;
    target.configText = null;
  }
}
