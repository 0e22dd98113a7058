/*
 * Binds AccountSettingActivity's three views by id and clears them again through ButterKnife's
 * Unbinder; the one-argument form searches the window decor view.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class AccountSettingActivity_ViewBinding implements Unbinder {
  private AccountSettingActivity target;

  public AccountSettingActivity_ViewBinding(AccountSettingActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public AccountSettingActivity_ViewBinding(AccountSettingActivity target, View source) {
    this.target = target;

    // accountSwitch and cancelAccount are kept as plain View, so only accountName is type-checked
    // against TextView.
    target.accountSwitch = Utils.findRequiredView(source, R.id.accountSwitch, "field 'accountSwitch'");
    target.accountName = Utils.findRequiredViewAsType(source, R.id.accountName, "field 'accountName'", TextView.class);
    target.cancelAccount = Utils.findRequiredView(source, R.id.cancelAccount, "field 'cancelAccount'");
  }

  @Override
  public void unbind() {
    AccountSettingActivity target = this.target;
    // A second unbind() throws because the target was set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.accountSwitch = null;
    target.accountName = null;
    target.cancelAccount = null;

    this.target = null;
  }
}
