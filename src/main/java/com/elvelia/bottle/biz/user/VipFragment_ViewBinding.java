/*
 * Binds VipFragment's submit button, two switches and limit text from a given source view, and
 * nulls them on unbind. It has no single-argument constructor, so the caller must pass the
 * fragment's own root view. A second unbind throws.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.toggle.SwitchButton;

public class VipFragment_ViewBinding implements Unbinder {
  private VipFragment target;

  public VipFragment_ViewBinding(VipFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view found is not of the stated
    // class.
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    target.vipShowSwitch = Utils.findRequiredViewAsType(source, R.id.vipShowSwitch, "field 'vipShowSwitch'", SwitchButton.class);
    target.visitShowSwitch = Utils.findRequiredViewAsType(source, R.id.visitShowSwitch, "field 'visitShowSwitch'", SwitchButton.class);
    target.vipLimitText = Utils.findRequiredViewAsType(source, R.id.vipLimitText, "field 'vipLimitText'", TextView.class);
  }

  @Override
  public void unbind() {
    VipFragment target = this.target;
    // Rejects a repeated unbind, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submit = null;
    target.vipShowSwitch = null;
    target.visitShowSwitch = null;
    target.vipLimitText = null;
  }
}
