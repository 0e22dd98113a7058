/*
 * Connects BottleReleaseActivity's annotated fields to views: the constructors look up edit_input,
 * releaseBtn and backBtn by id and assign them, and unbind clears them again.
 */
package com.elvelia.bottle.biz.wishbottle;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class BottleReleaseActivity_ViewBinding implements Unbinder {
  private BottleReleaseActivity target;

  @UiThread
  public BottleReleaseActivity_ViewBinding(BottleReleaseActivity target) {
    // Without an explicit root, views are searched under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BottleReleaseActivity_ViewBinding(BottleReleaseActivity target, View source) {
    this.target = target;

    target.edit_input = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'edit_input'", EditText.class);
    target.releaseBtn = Utils.findRequiredView(source, R.id.releaseBtn, "field 'releaseBtn'");
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BottleReleaseActivity target = this.target;
    // A second unbind throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_input = null;
    target.releaseBtn = null;
    target.backBtn = null;
  }
}
