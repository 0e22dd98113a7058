/*
 * Connects ThemeFragment's annotated fields to the views in its inflated layout. The constructor
 * looks up each view id in the source view and assigns the result directly to the fragment's
 * package-visible fields. unbind then nulls those same fields, so the fragment stops holding
 * references to the views.
 */
package com.elvelia.bottle.biz.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.opensource.svgaplayer.SVGAImageView;

public class ThemeFragment_ViewBinding implements Unbinder {
  private ThemeFragment target;

  /**
   * findRequiredView fails when the id is absent from source. The AsType variant also checks the
   * view's class. The quoted field name identifies the failing binding in the error message.
   */
  public ThemeFragment_ViewBinding(ThemeFragment target, View source) {
    this.target = target;

    // rootView, loveModule, themeTaskContainer and guanpeiModule are only needed as plain Views,
    // so no type check is applied to them.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.loveModule = Utils.findRequiredView(source, R.id.loveModule, "field 'loveModule'");
    target.themeTaskContainer = Utils.findRequiredView(source, R.id.themeTaskContainer, "field 'themeTaskContainer'");
    target.guanpeiModule = Utils.findRequiredView(source, R.id.guanpeiModule, "field 'guanpeiModule'");
    target.latestLoveImage = Utils.findRequiredViewAsType(source, R.id.latestLoveImage, "field 'latestLoveImage'", ImageView.class);
    target.latestLoveText = Utils.findRequiredViewAsType(source, R.id.latestLoveText, "field 'latestLoveText'", TextView.class);
    target.taskTotal = Utils.findRequiredViewAsType(source, R.id.taskTotal, "field 'taskTotal'", TextView.class);
    target.taskStatus = Utils.findRequiredViewAsType(source, R.id.taskStatus, "field 'taskStatus'", TextView.class);
    target.taskContent = Utils.findRequiredViewAsType(source, R.id.taskContent, "field 'taskContent'", TextView.class);
    target.userLoveBtn = Utils.findRequiredViewAsType(source, R.id.userLoveBtn, "field 'userLoveBtn'", ImageView.class);
    target.anotherLoveBtn = Utils.findRequiredViewAsType(source, R.id.anotherLoveBtn, "field 'anotherLoveBtn'", ImageView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    target.anotherAvatar = Utils.findRequiredViewAsType(source, R.id.anotherAvatar, "field 'anotherAvatar'", ImageView.class);
    target.userSVGAImageView = Utils.findRequiredViewAsType(source, R.id.userSVGAImageView, "field 'userSVGAImageView'", SVGAImageView.class);
    target.anotherSVGAImageView = Utils.findRequiredViewAsType(source, R.id.anotherSVGAImageView, "field 'anotherSVGAImageView'", SVGAImageView.class);
    target.loveCount = Utils.findRequiredViewAsType(source, R.id.loveCount, "field 'loveCount'", TextView.class);
    target.guanpeiCount = Utils.findRequiredViewAsType(source, R.id.guanpeiCount, "field 'guanpeiCount'", TextView.class);
  }

  /**
   * Nulls the fragment's view fields so the destroyed view hierarchy can be collected. A second
   * call throws, because target has already been cleared.
   */
  @Override
  public void unbind() {
    ThemeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a repeated unbind is detected by the
    // check above rather than running again.
    this.target = null;

    target.rootView = null;
    target.scrollView = null;
    target.loveModule = null;
    target.themeTaskContainer = null;
    target.guanpeiModule = null;
    target.latestLoveImage = null;
    target.latestLoveText = null;
    target.taskTotal = null;
    target.taskStatus = null;
    target.taskContent = null;
    target.userLoveBtn = null;
    target.anotherLoveBtn = null;
    target.userAvatar = null;
    target.anotherAvatar = null;
    target.userSVGAImageView = null;
    target.anotherSVGAImageView = null;
    target.loveCount = null;
    target.guanpeiCount = null;
  }
}
