/*
 * Binds the settings activity's ten view fields by id from a root view, and nulls them on unbind.
 * Given only the activity, it uses the window decor view as the root. A second unbind throws,
 * because the first one clears target.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class UserSettingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the guard in unbind relies on this.
   */
  private UserSettingActivity target;

  public UserSettingActivity_ViewBinding(UserSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserSettingActivity_ViewBinding(UserSettingActivity target, View source) {
    this.target = target;

    // These nine rows are fetched as plain View; only versionName is checked against TextView,
    // which throws if the found view has another type.
    target.accountProfile = Utils.findRequiredView(source, R.id.accountProfile, "field 'accountProfile'");
    target.accountTag = Utils.findRequiredView(source, R.id.accountTag, "field 'accountTag'");
    target.accountAge = Utils.findRequiredView(source, R.id.accountAge, "field 'accountAge'");
    target.account = Utils.findRequiredView(source, R.id.account, "field 'account'");
    target.privacy = Utils.findRequiredView(source, R.id.privacy, "field 'privacy'");
    target.feedback = Utils.findRequiredView(source, R.id.feedback, "field 'feedback'");
    target.version = Utils.findRequiredView(source, R.id.version, "field 'version'");
    target.clearCache = Utils.findRequiredView(source, R.id.clearCache, "field 'clearCache'");
    target.logout = Utils.findRequiredView(source, R.id.logout, "field 'logout'");
    target.versionName = Utils.findRequiredViewAsType(source, R.id.versionName, "field 'versionName'", TextView.class);
  }

  @Override
  public void unbind() {
    UserSettingActivity target = this.target;
    // Throws on a repeated unbind instead of nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountProfile = null;
    target.accountTag = null;
    target.accountAge = null;
    target.account = null;
    target.privacy = null;
    target.feedback = null;
    target.version = null;
    target.clearCache = null;
    target.logout = null;
    target.versionName = null;
  }
}
