/*
 * Copies seven views from an inflated layout into a DynamicFragment's fields, and clears them
 * again. The constructor looks up each id inside source and stores the result on target; unbind
 * nulls the same seven fields and may run only once per binding.
 */
package com.elvelia.bottle.biz;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.flyco.tablayout.SlidingScaleTabLayout;
import com.sum.slike.SuperLikeLayout;

public class DynamicFragment_ViewBinding implements Unbinder {
  private DynamicFragment target;

  public DynamicFragment_ViewBinding(DynamicFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent from source, and the AsType variants also throw
    // if the view is of another class; the quoted string names the field in that error.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", SlidingScaleTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_dynamic, "field 'viewPager'", ViewPager.class);
    target.releaseBtn = Utils.findRequiredView(source, R.id.release, "field 'releaseBtn'");
    target.superLikeLayout = Utils.findRequiredViewAsType(source, R.id.super_like_layout, "field 'superLikeLayout'", SuperLikeLayout.class);
    target.noticeLy = Utils.findRequiredView(source, R.id.noticeLy, "field 'noticeLy'");
    target.unreadCount = Utils.findRequiredViewAsType(source, R.id.unreadCount, "field 'unreadCount'", TextView.class);
  }

  @Override
  public void unbind() {
    DynamicFragment target = this.target;
    // Because this.target is cleared before the fields, a second unbind throws here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.releaseBtn = null;
    target.superLikeLayout = null;
    target.noticeLy = null;
    target.unreadCount = null;
  }
}
