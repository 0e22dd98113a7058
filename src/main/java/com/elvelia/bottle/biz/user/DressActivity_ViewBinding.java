/*
 * Butter Knife binding for DressActivity. The constructor finds each bound id in the source view
 * and assigns it to the matching field, failing when a view is missing or has the wrong type.
 * unbind sets those fields back to null and can succeed only once per binding.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.opensource.svgaplayer.SVGAImageView;

// Generated code from Butter Knife. Do not modify!
public class DressActivity_ViewBinding implements Unbinder {
  private DressActivity target;

  public DressActivity_ViewBinding(DressActivity target) {
    // The one-argument form searches the window's decor view, so it covers the whole layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public DressActivity_ViewBinding(DressActivity target, View source) {
    this.target = target;

    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userSVGAImageView = Utils.findRequiredViewAsType(source, R.id.userSVGAImageView, "field 'userSVGAImageView'", SVGAImageView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.useBtn = Utils.findRequiredView(source, R.id.useBtn, "field 'useBtn'");
    target.cancelBtn = Utils.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn'");
  }

  @Override
  public void unbind() {
    DressActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.userAvatar = null;
    target.userName = null;
    target.userSVGAImageView = null;
    target.gridView = null;
    target.useBtn = null;
    target.cancelBtn = null;
  }
}
