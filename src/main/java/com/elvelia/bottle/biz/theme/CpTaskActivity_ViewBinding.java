/*
 * Connects CpTaskActivity's @BindView fields to views in its layout and clears them again. The
 * one-argument constructor searches the activity's window decor view; the two-argument one does
 * each lookup, where ButterKnife's Utils throws if a view is missing or has the wrong type. unbind
 * nulls the target reference first, so a second call throws IllegalStateException.
 */
package com.elvelia.bottle.biz.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.ObservableScrollView;
import com.opensource.svgaplayer.SVGAImageView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CpTaskActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  private CpTaskActivity target;

  public CpTaskActivity_ViewBinding(CpTaskActivity target) {
    // Delegates with the whole window's decor view, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public CpTaskActivity_ViewBinding(CpTaskActivity target, View source) {
    this.target = target;

    // Plain View fields use findRequiredView, typed fields use findRequiredViewAsType with the
    // class, and the string names the field in error messages.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    target.rightText = Utils.findRequiredView(source, R.id.rightText, "field 'rightText'");
    target.matchBtn = Utils.findRequiredView(source, R.id.matchBtn, "field 'matchBtn'");
    target.taskProgress = Utils.findRequiredViewAsType(source, R.id.taskProgress, "field 'taskProgress'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ObservableScrollView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    target.otherAvatar = Utils.findRequiredViewAsType(source, R.id.otherAvatar, "field 'otherAvatar'", ImageView.class);
    target.userSVGAImageView = Utils.findRequiredViewAsType(source, R.id.userSVGAImageView, "field 'userSVGAImageView'", SVGAImageView.class);
    target.anotherSVGAImageView = Utils.findRequiredViewAsType(source, R.id.anotherSVGAImageView, "field 'anotherSVGAImageView'", SVGAImageView.class);
    target.placeHolderLayout = Utils.findRequiredView(source, R.id.placeHolderLayout, "field 'placeHolderLayout'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.actionLayout = Utils.findRequiredView(source, R.id.actionLayout, "field 'actionLayout'");
  }

  @Override
  public void unbind() {
    CpTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the activity holds no view references after unbind.
    target.rootView = null;
    target.header = null;
    target.backBtn = null;
    target.rightText = null;
    target.matchBtn = null;
    target.taskProgress = null;
    target.refreshLayout = null;
    target.scrollView = null;
    target.userAvatar = null;
    target.otherAvatar = null;
    target.userSVGAImageView = null;
    target.anotherSVGAImageView = null;
    target.placeHolderLayout = null;
    target.listView = null;
    target.actionLayout = null;
  }
}
