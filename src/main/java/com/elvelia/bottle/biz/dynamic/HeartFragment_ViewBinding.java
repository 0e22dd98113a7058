/*
 * Binds HeartFragment's refreshLayout and basicDynamicView to views found by id in the given root
 * view, and clears both on unbind, throwing if unbind is called a second time.
 */
package com.elvelia.bottle.biz.dynamic;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class HeartFragment_ViewBinding implements Unbinder {
  private HeartFragment target;

  /**
   * Only a constructor taking an explicit root view is provided here, unlike the activity binding.
   */
  public HeartFragment_ViewBinding(HeartFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.basicDynamicView = Utils.findRequiredViewAsType(source, R.id.basicDynamicView, "field 'basicDynamicView'", BasicDynamicView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.basicDynamicView = null;
  }
}
