/*
 * Binds the views of LoginSexActivity by id and releases them again: the constructor fills the
 * five view fields from the given root, and unbind sets them back to null.
 */
package com.elvelia.bottle.biz.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class LoginSexActivity_ViewBinding implements Unbinder {
  private LoginSexActivity target;

  public LoginSexActivity_ViewBinding(LoginSexActivity target) {
    // With no root given, the window's decor view is searched, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public LoginSexActivity_ViewBinding(LoginSexActivity target, View source) {
    this.target = target;

    target.manLy = Utils.findRequiredView(source, R.id.manLy, "field 'manLy'");
    target.womanLy = Utils.findRequiredView(source, R.id.womanLy, "field 'womanLy'");
    target.manCheckbox = Utils.findRequiredViewAsType(source, R.id.manCheckbox, "field 'manCheckbox'", ImageView.class);
    target.womanCheckbox = Utils.findRequiredViewAsType(source, R.id.womanCheckbox, "field 'womanCheckbox'", ImageView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
  }

  @Override
  public void unbind() {
    LoginSexActivity target = this.target;
    // unbind may run once; a second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.manLy = null;
    target.womanLy = null;
    target.manCheckbox = null;
    target.womanCheckbox = null;
    target.submit = null;
  }
}
