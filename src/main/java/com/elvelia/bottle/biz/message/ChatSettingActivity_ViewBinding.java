/*
 * Assigns ChatSettingActivity's @BindView fields from views found in a source view and clears them
 * again on unbind. The one-argument constructor uses the activity window's decor view as that
 * source. Each lookup is a required one, so a missing id or a view of the wrong type fails during
 * binding rather than later.
 */
package com.elvelia.bottle.biz.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.toggle.SwitchButton;

public class ChatSettingActivity_ViewBinding implements Unbinder {
  private ChatSettingActivity target;

  @UiThread
  public ChatSettingActivity_ViewBinding(ChatSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatSettingActivity_ViewBinding(ChatSettingActivity target, View source) {
    this.target = target;

    target.userLy = Utils.findRequiredView(source, R.id.userLy, "field 'userLy'");
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.sexIcon = Utils.findRequiredViewAsType(source, R.id.sexIcon, "field 'sexIcon'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.remarkLy = Utils.findRequiredView(source, R.id.remarkLy, "field 'remarkLy'");
    target.remarkText = Utils.findRequiredViewAsType(source, R.id.remarkText, "field 'remarkText'", TextView.class);
    target.blockSwitch = Utils.findRequiredViewAsType(source, R.id.blockSwitch, "field 'blockSwitch'", SwitchButton.class);
    target.jubaoLy = Utils.findRequiredView(source, R.id.jubaoLy, "field 'jubaoLy'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSettingActivity target = this.target;
    // Unbinding works once: the target is cleared first, so a second call throws instead of
    // nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userLy = null;
    target.avatar = null;
    target.userName = null;
    target.sexIcon = null;
    target.content = null;
    target.remarkLy = null;
    target.remarkText = null;
    target.blockSwitch = null;
    target.jubaoLy = null;
  }
}
