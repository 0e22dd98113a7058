/*
 * Binds the match screen's views into the fragment. The constructor looks up each id under the
 * root view the caller supplies and assigns the result to the matching fragment field, and unbind
 * later sets all those fields back to null. Binding must run after the fragment's layout exists,
 * because every lookup is required: ButterKnife throws an IllegalStateException naming the field
 * when an id is absent or, for typed lookups, when the view has another class. Each instance binds
 * once and may be unbound only once.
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

public class MatchFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null so that a second unbind can be
   * detected.
   */
  private MatchFragment target;

  /**
   * Takes the root view explicitly, so the caller passes the fragment's inflated view. A failed
   * lookup throws at once, so fields after the failing one stay unset while earlier ones keep
   * their views.
   */
  public MatchFragment_ViewBinding(MatchFragment target, View source) {
    this.target = target;

    // Typed lookups cast the found view to the given class; the quoted field text only appears in
    // the exception message when a lookup fails.
    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    // Plain lookups keep the result as a View, so these fragment fields hold View references and
    // only View methods are available on them.
    target.infoLy = Utils.findRequiredView(source, R.id.infoLy, "field 'infoLy'");
    target.matchSettingLy = Utils.findRequiredView(source, R.id.matchSettingLy, "field 'matchSettingLy'");
    target.matchSetting = Utils.findRequiredView(source, R.id.matchSetting, "field 'matchSetting'");
    target.userTag = Utils.findRequiredViewAsType(source, R.id.userTag, "field 'userTag'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    // The cast fails if the layout declares a widget other than the svgaplayer SVGAImageView under
    // this id.
    target.userSVGAImageView = Utils.findRequiredViewAsType(source, R.id.userSVGAImageView, "field 'userSVGAImageView'", SVGAImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userTime = Utils.findRequiredViewAsType(source, R.id.userTime, "field 'userTime'", TextView.class);
    target.userCity = Utils.findRequiredViewAsType(source, R.id.userCity, "field 'userCity'", TextView.class);
    target.userStar = Utils.findRequiredViewAsType(source, R.id.userStar, "field 'userStar'", TextView.class);
    // The badge list is an app widget, so the layout entry for this id must use that exact class.
    target.badgeLayout = Utils.findRequiredViewAsType(source, R.id.badgeLayout, "field 'badgeLayout'", BadgeLinearLayoutList.class);
    target.unLove = Utils.findRequiredView(source, R.id.unLove, "field 'unLove'");
    target.joinChat = Utils.findRequiredView(source, R.id.joinChat, "field 'joinChat'");
    target.highMatch = Utils.findRequiredView(source, R.id.highMatch, "field 'highMatch'");
    target.chatMatch = Utils.findRequiredView(source, R.id.chatMatch, "field 'chatMatch'");
    target.audioMatch = Utils.findRequiredView(source, R.id.audioMatch, "field 'audioMatch'");
    target.bottleSquare = Utils.findRequiredView(source, R.id.bottleSquare, "field 'bottleSquare'");
    target.datiMatch = Utils.findRequiredView(source, R.id.datiMatch, "field 'datiMatch'");
    target.backUser = Utils.findRequiredView(source, R.id.backUser, "field 'backUser'");
    target.matchInfoIcon1 = Utils.findRequiredViewAsType(source, R.id.matchInfoIcon1, "field 'matchInfoIcon1'", ImageView.class);
    target.matchInfoText1 = Utils.findRequiredViewAsType(source, R.id.matchInfoText1, "field 'matchInfoText1'", TextView.class);
    target.matchInfoIcon2 = Utils.findRequiredViewAsType(source, R.id.matchInfoIcon2, "field 'matchInfoIcon2'", ImageView.class);
    target.matchInfoText2 = Utils.findRequiredViewAsType(source, R.id.matchInfoText2, "field 'matchInfoText2'", TextView.class);
    target.chatMatchIcon = Utils.findRequiredViewAsType(source, R.id.chatMatchIcon, "field 'chatMatchIcon'", ImageView.class);
    target.audioMatchIcon = Utils.findRequiredViewAsType(source, R.id.audioMatchIcon, "field 'audioMatchIcon'", ImageView.class);
    target.bottleSquareIcon = Utils.findRequiredViewAsType(source, R.id.bottleSquareIcon, "field 'bottleSquareIcon'", ImageView.class);
    target.datiMatchIcon = Utils.findRequiredViewAsType(source, R.id.datiMatchIcon, "field 'datiMatchIcon'", ImageView.class);
    target.loadingProgress = Utils.findRequiredView(source, R.id.loadingProgress, "field 'loadingProgress'");
    target.highMatchIcon = Utils.findRequiredView(source, R.id.highMatchIcon, "field 'highMatchIcon'");
    target.superShowText = Utils.findRequiredViewAsType(source, R.id.superShowText, "field 'superShowText'", TextView.class);
    target.unreadCount = Utils.findRequiredViewAsType(source, R.id.unreadCount, "field 'unreadCount'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing the field, so the nulling below still reaches
    // the fragment.
    MatchFragment target = this.target;
    // A second unbind fails fast here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the fragment no longer references views of the old layout, and any of these
    // fields read later is null.
    target.bg = null;
    target.infoLy = null;
    target.matchSettingLy = null;
    target.matchSetting = null;
    target.userTag = null;
    target.userAvatar = null;
    target.userSVGAImageView = null;
    target.userName = null;
    target.userTime = null;
    target.userCity = null;
    target.userStar = null;
    target.badgeLayout = null;
    target.unLove = null;
    target.joinChat = null;
    target.highMatch = null;
    target.chatMatch = null;
    target.audioMatch = null;
    target.bottleSquare = null;
    target.datiMatch = null;
    target.backUser = null;
    target.matchInfoIcon1 = null;
    target.matchInfoText1 = null;
    target.matchInfoIcon2 = null;
    target.matchInfoText2 = null;
    target.chatMatchIcon = null;
    target.audioMatchIcon = null;
    target.bottleSquareIcon = null;
    target.datiMatchIcon = null;
    target.loadingProgress = null;
    target.highMatchIcon = null;
    target.superShowText = null;
    target.unreadCount = null;
  }
}
