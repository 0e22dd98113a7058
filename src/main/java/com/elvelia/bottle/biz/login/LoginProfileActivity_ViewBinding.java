/*
 * Binds the nine view fields of LoginProfileActivity to views looked up by id, and clears them
 * again. The one-argument constructor searches the activity window's decor view, while the
 * two-argument one searches any given root. unbind nulls every field and then the stored target,
 * so a second call finds no target and throws.
 */
package com.elvelia.bottle.biz.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class LoginProfileActivity_ViewBinding implements Unbinder {
  private LoginProfileActivity target;

  @UiThread
  public LoginProfileActivity_ViewBinding(LoginProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginProfileActivity_ViewBinding(LoginProfileActivity target, View source) {
    this.target = target;

    // Each required lookup fails at bind time if the id is missing from the searched layout or the
    // view has another type.
    target.userAvatarBg = Utils.findRequiredViewAsType(source, R.id.userAvatarBg, "field 'userAvatarBg'", ImageView.class);
    target.userAvatarBgSetting = Utils.findRequiredViewAsType(source, R.id.userAvatarBgSetting, "field 'userAvatarBgSetting'", ImageView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    target.userAvatarSetting = Utils.findRequiredViewAsType(source, R.id.userAvatarSetting, "field 'userAvatarSetting'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", EditText.class);
    target.userSign = Utils.findRequiredViewAsType(source, R.id.userSign, "field 'userSign'", TextView.class);
    target.userSignSetting = Utils.findRequiredViewAsType(source, R.id.userSignSetting, "field 'userSignSetting'", ImageView.class);
    // Bound as a plain View, so any view type in the layout may carry this id.
    target.randomSetting = Utils.findRequiredView(source, R.id.randomSetting, "field 'randomSetting'");
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginProfileActivity target = this.target;
    // The null target marks bindings already cleared by an earlier unbind call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userAvatarBg = null;
    target.userAvatarBgSetting = null;
    target.userAvatar = null;
    target.userAvatarSetting = null;
    target.userName = null;
    target.userSign = null;
    target.userSignSetting = null;
    target.randomSetting = null;
    target.submit = null;
  }
}
