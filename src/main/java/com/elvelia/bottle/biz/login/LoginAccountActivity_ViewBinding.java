/*
 * Binds LoginAccountActivity's phoneText and submitBtn fields to the views with ids phoneText and
 * submit. It searches under the window's decor view unless another root is passed, and nulls both
 * fields again on unbind.
 */
package com.elvelia.bottle.biz.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class LoginAccountActivity_ViewBinding implements Unbinder {
  private LoginAccountActivity target;

  public LoginAccountActivity_ViewBinding(LoginAccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginAccountActivity_ViewBinding(LoginAccountActivity target, View source) {
    this.target = target;

    target.phoneText = Utils.findRequiredViewAsType(source, R.id.phoneText, "field 'phoneText'", EditText.class);
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submitBtn'", Button.class);
  }

  @Override
  public void unbind() {
    LoginAccountActivity target = this.target;
    // A second unbind fails fast because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneText = null;
    target.submitBtn = null;
  }
}
