/*
 * Binds BadgeActivity's fourteen views to its fields and clears them again, implementing
 * ButterKnife's Unbinder. The one-argument constructor searches the activity's window decor view;
 * the two-argument one accepts any root that contains all the ids.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.CircleProgressView;

public class BadgeActivity_ViewBinding implements Unbinder {
  private BadgeActivity target;

  public BadgeActivity_ViewBinding(BadgeActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  /**
   * Lookups run in field order, and each throws if its id is missing or the view has the wrong
   * type. A failure partway leaves earlier fields assigned and later ones untouched.
   */
  public BadgeActivity_ViewBinding(BadgeActivity target, View source) {
    this.target = target;

    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userShowIcon = Utils.findRequiredViewAsType(source, R.id.userShowIcon, "field 'userShowIcon'", ImageView.class);
    target.userDakaIcon = Utils.findRequiredViewAsType(source, R.id.userDakaIcon, "field 'userDakaIcon'", ImageView.class);
    // The two progress rings must be CircleProgressView instances, or the typed lookup fails.
    target.showProgress = Utils.findRequiredViewAsType(source, R.id.showProgress, "field 'showProgress'", CircleProgressView.class);
    target.dakaProgress = Utils.findRequiredViewAsType(source, R.id.dakaProgress, "field 'dakaProgress'", CircleProgressView.class);
    target.showTitle = Utils.findRequiredViewAsType(source, R.id.showTitle, "field 'showTitle'", TextView.class);
    target.showContent = Utils.findRequiredViewAsType(source, R.id.showContent, "field 'showContent'", TextView.class);
    target.dakaTitle = Utils.findRequiredViewAsType(source, R.id.dakaTitle, "field 'dakaTitle'", TextView.class);
    target.dakaContent = Utils.findRequiredViewAsType(source, R.id.dakaContent, "field 'dakaContent'", TextView.class);
    // The release buttons are stored as plain View with no type check; the activity only sets
    // click listeners on them.
    target.releaseShow = Utils.findRequiredView(source, R.id.releaseShow, "field 'releaseShow'");
    target.releaseDaka = Utils.findRequiredView(source, R.id.releaseDaka, "field 'releaseDaka'");
    target.showmeIcon = Utils.findRequiredViewAsType(source, R.id.showmeIcon, "field 'showmeIcon'", ImageView.class);
    target.dakaIcon = Utils.findRequiredViewAsType(source, R.id.dakaIcon, "field 'dakaIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    BadgeActivity target = this.target;
    // Guards against a second unbind: target becomes null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field drops the activity's references to the view tree after unbinding.
    target.userAvatar = null;
    target.userName = null;
    target.userShowIcon = null;
    target.userDakaIcon = null;
    target.showProgress = null;
    target.dakaProgress = null;
    target.showTitle = null;
    target.showContent = null;
    target.dakaTitle = null;
    target.dakaContent = null;
    target.releaseShow = null;
    target.releaseDaka = null;
    target.showmeIcon = null;
    target.dakaIcon = null;

    this.target = null;
  }
}
