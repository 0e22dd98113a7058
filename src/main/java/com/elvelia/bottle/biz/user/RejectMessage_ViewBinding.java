/*
 * Looks up each view that RejectMessage marks with BindView, assigns it to the matching field, and
 * clears those fields again on unbind. The one-argument constructor uses the activity window's
 * decor view as the root of the search.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class RejectMessage_ViewBinding implements Unbinder {
  private RejectMessage target;

  public RejectMessage_ViewBinding(RejectMessage target) {
    this(target, target.getWindow().getDecorView());
  }

  public RejectMessage_ViewBinding(RejectMessage target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the source
    // tree, so a layout missing any of these views stops the binding.
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    target.confirmBtn = Utils.findRequiredView(source, R.id.confirmBtn, "field 'confirmBtn'");
    target.limitGroup = Utils.findRequiredViewAsType(source, R.id.limitGroup, "field 'limitGroup'", RadioGroup.class);
    target.show1 = Utils.findRequiredViewAsType(source, R.id.show1, "field 'show1'", RadioButton.class);
    target.show2 = Utils.findRequiredViewAsType(source, R.id.show2, "field 'show2'", RadioButton.class);
    target.show3 = Utils.findRequiredViewAsType(source, R.id.show3, "field 'show3'", RadioButton.class);
    target.show4 = Utils.findRequiredViewAsType(source, R.id.show4, "field 'show4'", RadioButton.class);
  }

  @Override
  public void unbind() {
    RejectMessage target = this.target;
    // target is cleared before the fields, so a second unbind throws here and does not touch an
    // activity that is already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.confirmBtn = null;
    target.limitGroup = null;
    target.show1 = null;
    target.show2 = null;
    target.show3 = null;
    target.show4 = null;
  }
}
