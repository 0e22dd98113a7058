/*
 * Binds the user page activity's view fields to views looked up by id, and clears them again. The
 * one-argument constructor takes the activity's window decor view as the search root and hands off
 * to the two-argument one, which assigns every field from that root. unbind nulls the same fields;
 * it can succeed once per binding, because the first call clears target and a second call throws.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.dynamic.BasicDynamicView;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.elvelia.bottle.widget.ObservableScrollView;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;
import com.opensource.svgaplayer.SVGAImageView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class UserPageActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in; set to null by unbind, which is how a repeated unbind
   * is detected.
   */
  private UserPageActivity target;

  public UserPageActivity_ViewBinding(UserPageActivity target) {
    // The decor view covers the whole window content, so this constructor only works after the
    // activity has called setContentView; otherwise the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public UserPageActivity_ViewBinding(UserPageActivity target, View source) {
    this.target = target;

    // findRequiredView throws if source has no view with this id, naming the field in the message;
    // it returns a plain View, so it is used for fields assigned without a cast.
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    // The AsType lookup also checks the found view against the given class and throws if it is of
    // another type.
    target.backLy = Utils.findRequiredViewAsType(source, R.id.backLy, "field 'backLy'", ImageView.class);
    target.actionLy = Utils.findRequiredViewAsType(source, R.id.actionLy, "field 'actionLy'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ObservableScrollView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    target.userSVGAImageView = Utils.findRequiredViewAsType(source, R.id.userSVGAImageView, "field 'userSVGAImageView'", SVGAImageView.class);
    target.userAvatarBg = Utils.findRequiredViewAsType(source, R.id.userAvatarBg, "field 'userAvatarBg'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.badgeLayout = Utils.findRequiredViewAsType(source, R.id.badgeLayout, "field 'badgeLayout'", BadgeLinearLayoutList.class);
    target.userSign = Utils.findRequiredViewAsType(source, R.id.userSign, "field 'userSign'", TextView.class);
    target.userBasic = Utils.findRequiredViewAsType(source, R.id.userBasic, "field 'userBasic'", TextView.class);
    target.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.tagFlowLayout, "field 'tagFlowLayout'", TagFlowLayout.class);
    target.publicUnabled = Utils.findRequiredView(source, R.id.publicUnabled, "field 'publicUnabled'");
    target.basicDynamicView = Utils.findRequiredViewAsType(source, R.id.basicDynamicView, "field 'basicDynamicView'", BasicDynamicView.class);
    target.sayHello = Utils.findRequiredViewAsType(source, R.id.sayHello, "field 'sayHello'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    UserPageActivity target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so the guard above trips on any later call.
    this.target = null;

    // After this point every bound field reads null, so activity code that runs after unbind must
    // not touch these views.
    target.header = null;
    target.backBtn = null;
    target.backLy = null;
    target.actionLy = null;
    target.title = null;
    target.refreshLayout = null;
    target.scrollView = null;
    target.userAvatar = null;
    target.userSVGAImageView = null;
    target.userAvatarBg = null;
    target.userName = null;
    target.badgeLayout = null;
    target.userSign = null;
    target.userBasic = null;
    target.tagFlowLayout = null;
    target.publicUnabled = null;
    target.basicDynamicView = null;
    target.sayHello = null;
  }
}
