/*
 * Assigns the view fields of a UserInfoFragment from its root view and clears them again. The
 * constructor looks up each layout id in source and stores the result in the matching field.
 * unbind sets every one of those fields back to null. findRequiredView and findRequiredViewAsType
 * throw if an id is absent, and use the quoted field name in the error message. The AsType form
 * also checks and casts to the given class.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.opensource.svgaplayer.SVGAImageView;

public class UserInfoFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run. That is how a second unbind call is detected.
   */
  private UserInfoFragment target;

  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    target.userBg = Utils.findRequiredViewAsType(source, R.id.userBg, "field 'userBg'", ImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'avatar'", ImageView.class);
    target.userSVGAImageView = Utils.findRequiredViewAsType(source, R.id.userSVGAImageView, "field 'userSVGAImageView'", SVGAImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.badgeLayout = Utils.findRequiredViewAsType(source, R.id.badgeLayout, "field 'badgeLayout'", BadgeLinearLayoutList.class);
    target.userSign = Utils.findRequiredViewAsType(source, R.id.userSign, "field 'userSign'", TextView.class);
    // The clickable rows are bound as plain View, because the fragment only sets click listeners
    // on them.
    target.myLoveLy = Utils.findRequiredView(source, R.id.myLoveLy, "field 'myLoveLy'");
    target.myLoveCount = Utils.findRequiredViewAsType(source, R.id.myLoveCount, "field 'myLoveCount'", TextView.class);
    target.loveMeLy = Utils.findRequiredView(source, R.id.loveMeLy, "field 'loveMeLy'");
    target.loveMeCount = Utils.findRequiredViewAsType(source, R.id.loveMeCount, "field 'loveMeCount'", TextView.class);
    target.unreadLoveMeCount = Utils.findRequiredViewAsType(source, R.id.unreadLoveMeCount, "field 'unreadLoveMeCount'", TextView.class);
    target.visitLy = Utils.findRequiredView(source, R.id.visitLy, "field 'visitLy'");
    target.visitCount = Utils.findRequiredViewAsType(source, R.id.visitCount, "field 'visitCount'", TextView.class);
    target.unreadVisitCount = Utils.findRequiredViewAsType(source, R.id.unreadVisitCount, "field 'unreadVisitCount'", TextView.class);
    target.userVip = Utils.findRequiredView(source, R.id.userVip, "field 'userVip'");
    target.myDiamond = Utils.findRequiredView(source, R.id.myDiamond, "field 'myDiamond'");
    target.dress = Utils.findRequiredView(source, R.id.dress, "field 'dress'");
    target.userDynamic = Utils.findRequiredView(source, R.id.userDynamic, "field 'userDynamic'");
    target.messageReject = Utils.findRequiredView(source, R.id.messageReject, "field 'messageReject'");
    target.taskCenter = Utils.findRequiredView(source, R.id.taskCenter, "field 'taskCenter'");
    target.badgeCenter = Utils.findRequiredView(source, R.id.badgeCenter, "field 'badgeCenter'");
    target.publicSetting = Utils.findRequiredView(source, R.id.publicSetting, "field 'publicSetting'");
    target.shareView = Utils.findRequiredView(source, R.id.shareView, "field 'shareView'");
    target.userSetting = Utils.findRequiredView(source, R.id.userSetting, "field 'userSetting'");
    target.releaseDynamic = Utils.findRequiredView(source, R.id.releaseDynamic, "field 'releaseDynamic'");
    target.anchorLive = Utils.findRequiredView(source, R.id.anchorLive, "field 'anchorLive'");
  }

  @Override
  public void unbind() {
    UserInfoFragment target = this.target;
    // Calling unbind twice throws instead of silently clearing the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to views from a layout that is being
    // released.
    target.userBg = null;
    target.avatar = null;
    target.userSVGAImageView = null;
    target.userName = null;
    target.badgeLayout = null;
    target.userSign = null;
    target.myLoveLy = null;
    target.myLoveCount = null;
    target.loveMeLy = null;
    target.loveMeCount = null;
    target.unreadLoveMeCount = null;
    target.visitLy = null;
    target.visitCount = null;
    target.unreadVisitCount = null;
    target.userVip = null;
    target.myDiamond = null;
    target.dress = null;
    target.userDynamic = null;
    target.messageReject = null;
    target.taskCenter = null;
    target.badgeCenter = null;
    target.publicSetting = null;
    target.shareView = null;
    target.userSetting = null;
    target.releaseDynamic = null;
    target.anchorLive = null;
  }
}
