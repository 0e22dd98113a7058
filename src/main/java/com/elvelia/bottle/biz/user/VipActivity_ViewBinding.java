/*
 * Fills VipActivity's back button, pager, tab strip and purchase button from a root view, and
 * clears them on unbind. The single-argument constructor uses the window decor view, so the
 * activity must have called setContentView first. A second unbind throws.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingScaleTabLayout;
import com.elvelia.bottle.R;

public class VipActivity_ViewBinding implements Unbinder {
  private VipActivity target;

  public VipActivity_ViewBinding(VipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VipActivity_ViewBinding(VipActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    // The layout id viewpager fills the field viewPager; a typed lookup throws if the found view
    // is not of the given class.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", SlidingScaleTabLayout.class);
    target.firstBuy = Utils.findRequiredView(source, R.id.firstBuy, "field 'firstBuy'");
  }

  @Override
  public void unbind() {
    VipActivity target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.firstBuy = null;
  }
}
