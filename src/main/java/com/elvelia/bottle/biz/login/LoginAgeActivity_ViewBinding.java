/*
 * Binds LoginAgeActivity's two image views, three text views and submit button to their layout
 * ids. It searches under the window's decor view unless another root is passed, and nulls those
 * fields again on unbind.
 */
package com.elvelia.bottle.biz.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class LoginAgeActivity_ViewBinding implements Unbinder {
  private LoginAgeActivity target;

  public LoginAgeActivity_ViewBinding(LoginAgeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginAgeActivity_ViewBinding(LoginAgeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.starImage = Utils.findRequiredViewAsType(source, R.id.starImage, "field 'starImage'", ImageView.class);
    target.animalImage = Utils.findRequiredViewAsType(source, R.id.animalImage, "field 'animalImage'", ImageView.class);
    target.starName = Utils.findRequiredViewAsType(source, R.id.starName, "field 'starName'", TextView.class);
    target.animalName = Utils.findRequiredViewAsType(source, R.id.animalName, "field 'animalName'", TextView.class);
    target.birthday = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'birthday'", TextView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
  }

  @Override
  public void unbind() {
    LoginAgeActivity target = this.target;
    // Calling unbind twice fails fast, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.starImage = null;
    target.animalImage = null;
    target.starName = null;
    target.animalName = null;
    target.birthday = null;
    target.submit = null;
  }
}
