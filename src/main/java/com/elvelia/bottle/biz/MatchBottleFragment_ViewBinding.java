/*
 * Binds thirty-two views of a MatchBottleFragment from its inflated layout and releases them. The
 * constructor resolves each resource id inside source and assigns it to the matching target field.
 * unbind drops the binding's own reference first, then sets each of those fields back to null.
 * Construct one binding per inflated view, and call unbind at most once.
 */
package com.elvelia.bottle.biz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * Holds the fragment only between construction and unbind; a null target marks the binding as
 * cleared.
 */
public class MatchBottleFragment_ViewBinding implements Unbinder {
  private MatchBottleFragment target;

  /**
   * Every lookup is required. If any id is missing from source, or an AsType lookup finds a view
   * of another class, construction throws and the fields after it stay unassigned.
   */
  public MatchBottleFragment_ViewBinding(MatchBottleFragment target, View source) {
    this.target = target;

    // The first seventeen lookups cast to ImageView, TextView or BadgeLinearLayoutList, so each
    // field carries its typed class and the layout must use exactly that class at the id.
    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.badgeLayout = Utils.findRequiredViewAsType(source, R.id.badgeLayout, "field 'badgeLayout'", BadgeLinearLayoutList.class);
    target.userCity = Utils.findRequiredViewAsType(source, R.id.userCity, "field 'userCity'", TextView.class);
    target.userStar = Utils.findRequiredViewAsType(source, R.id.userStar, "field 'userStar'", TextView.class);
    target.userTag = Utils.findRequiredViewAsType(source, R.id.userTag, "field 'userTag'", TextView.class);
    target.matchInfoIcon1 = Utils.findRequiredViewAsType(source, R.id.matchInfoIcon1, "field 'matchInfoIcon1'", ImageView.class);
    target.matchInfoText1 = Utils.findRequiredViewAsType(source, R.id.matchInfoText1, "field 'matchInfoText1'", TextView.class);
    target.matchInfoIcon2 = Utils.findRequiredViewAsType(source, R.id.matchInfoIcon2, "field 'matchInfoIcon2'", ImageView.class);
    target.matchInfoText2 = Utils.findRequiredViewAsType(source, R.id.matchInfoText2, "field 'matchInfoText2'", TextView.class);
    target.userTime = Utils.findRequiredViewAsType(source, R.id.userTime, "field 'userTime'", TextView.class);
    target.unreadCount = Utils.findRequiredViewAsType(source, R.id.unreadCount, "field 'unreadCount'", TextView.class);
    target.chatMatchIcon = Utils.findRequiredViewAsType(source, R.id.chatMatchIcon, "field 'chatMatchIcon'", ImageView.class);
    target.audioMatchIcon = Utils.findRequiredViewAsType(source, R.id.audioMatchIcon, "field 'audioMatchIcon'", ImageView.class);
    target.bottleSquareIcon = Utils.findRequiredViewAsType(source, R.id.bottleSquareIcon, "field 'bottleSquareIcon'", ImageView.class);
    target.datiMatchIcon = Utils.findRequiredViewAsType(source, R.id.datiMatchIcon, "field 'datiMatchIcon'", ImageView.class);
    // These ten are bound as plain View with no type check. The layout may change their class
    // without breaking this binding, but the fields expose only View methods.
    target.chatMatch = Utils.findRequiredView(source, R.id.chatMatch, "field 'chatMatch'");
    target.audioMatch = Utils.findRequiredView(source, R.id.audioMatch, "field 'audioMatch'");
    target.highMatch = Utils.findRequiredView(source, R.id.highMatch, "field 'highMatch'");
    target.matchSetting = Utils.findRequiredView(source, R.id.matchSetting, "field 'matchSetting'");
    target.bottleSquare = Utils.findRequiredView(source, R.id.bottleSquare, "field 'bottleSquare'");
    target.datiMatch = Utils.findRequiredView(source, R.id.datiMatch, "field 'datiMatch'");
    target.unLove = Utils.findRequiredView(source, R.id.unLove, "field 'unLove'");
    target.joinChat = Utils.findRequiredView(source, R.id.joinChat, "field 'joinChat'");
    target.backUser = Utils.findRequiredView(source, R.id.backUser, "field 'backUser'");
    target.matchSettingLy = Utils.findRequiredView(source, R.id.matchSettingLy, "field 'matchSettingLy'");
    // userSVGAImageView must be an SVGAImageView from the svgaplayer library; a plain ImageView at
    // this id would throw.
    target.userSVGAImageView = Utils.findRequiredViewAsType(source, R.id.userSVGAImageView, "field 'userSVGAImageView'", SVGAImageView.class);
    target.loadingProgress = Utils.findRequiredView(source, R.id.loadingProgress, "field 'loadingProgress'");
    target.superShowText = Utils.findRequiredViewAsType(source, R.id.superShowText, "field 'superShowText'", TextView.class);
    // Unlike the other icons, highMatchIcon is bound as a plain View, so its layout entry need not
    // be an ImageView.
    target.highMatchIcon = Utils.findRequiredView(source, R.id.highMatchIcon, "field 'highMatchIcon'");
    target.infoLy = Utils.findRequiredView(source, R.id.infoLy, "field 'infoLy'");
  }

  @Override
  public void unbind() {
    MatchBottleFragment target = this.target;
    // A second unbind throws here because the line below cleared this.target on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the views be collected while the fragment lives on; any fragment
    // code that touches these fields afterwards sees null.
    target.bg = null;
    target.userAvatar = null;
    target.userName = null;
    target.badgeLayout = null;
    target.userCity = null;
    target.userStar = null;
    target.userTag = null;
    target.matchInfoIcon1 = null;
    target.matchInfoText1 = null;
    target.matchInfoIcon2 = null;
    target.matchInfoText2 = null;
    target.userTime = null;
    target.unreadCount = null;
    target.chatMatchIcon = null;
    target.audioMatchIcon = null;
    target.bottleSquareIcon = null;
    target.datiMatchIcon = null;
    target.chatMatch = null;
    target.audioMatch = null;
    target.highMatch = null;
    target.matchSetting = null;
    target.bottleSquare = null;
    target.datiMatch = null;
    target.unLove = null;
    target.joinChat = null;
    target.backUser = null;
    target.matchSettingLy = null;
    target.userSVGAImageView = null;
    target.loadingProgress = null;
    target.superShowText = null;
    target.highMatchIcon = null;
    target.infoLy = null;
  }
}
