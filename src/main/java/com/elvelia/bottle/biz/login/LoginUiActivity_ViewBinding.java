/*
 * Binds the five views LoginUiActivity uses by id from a root view and clears them on unbind. Each
 * lookup throws if the layout lacks that id or, for the typed ones, holds a view of another type.
 */
package com.elvelia.bottle.biz.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class LoginUiActivity_ViewBinding implements Unbinder {
  private LoginUiActivity target;

  public LoginUiActivity_ViewBinding(LoginUiActivity target) {
    // Uses the window's decor view as the root, which holds the content view once it is set.
    this(target, target.getWindow().getDecorView());
  }

  public LoginUiActivity_ViewBinding(LoginUiActivity target, View source) {
    this.target = target;

    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    target.privateBtn = Utils.findRequiredView(source, R.id.privateBtn, "field 'privateBtn'");
    target.serviceBtn = Utils.findRequiredView(source, R.id.serviceBtn, "field 'serviceBtn'");
    target.privateImage = Utils.findRequiredView(source, R.id.privateImage, "field 'privateImage'");
    target.privateImageIcon = Utils.findRequiredViewAsType(source, R.id.privateImageIcon, "field 'privateImageIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoginUiActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submit = null;
    target.privateBtn = null;
    target.serviceBtn = null;
    target.privateImage = null;
    target.privateImageIcon = null;
  }
}
