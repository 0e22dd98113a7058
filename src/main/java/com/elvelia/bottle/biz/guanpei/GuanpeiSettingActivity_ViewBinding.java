/*
 * Sets GuanpeiSettingActivity's four view fields from views found by id, and sets them back to
 * null in unbind.
 */
package com.elvelia.bottle.biz.guanpei;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.elvelia.bottle.R;

public class GuanpeiSettingActivity_ViewBinding implements Unbinder {
  private GuanpeiSettingActivity target;

  /**
   * Searches under the window's decor view, so it only finds views after the activity has set its
   * content view.
   */
  public GuanpeiSettingActivity_ViewBinding(GuanpeiSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GuanpeiSettingActivity_ViewBinding(GuanpeiSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the layout. The typed lookups also throw if the
    // view is not of the expected class.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_dynamic, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", CommonTabLayout.class);
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    target.myProfile = Utils.findRequiredView(source, R.id.myProfile, "field 'myProfile'");
  }

  @Override
  public void unbind() {
    GuanpeiSettingActivity target = this.target;
    // The first unbind clears target, so a second call fails here rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.backBtn = null;
    target.myProfile = null;
  }
}
