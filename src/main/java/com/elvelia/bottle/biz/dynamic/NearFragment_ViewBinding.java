/*
 * Binds NearFragment's refreshLayout, basicDynamicView and submit fields to views found by id in
 * the given root view, and nulls all three on unbind.
 */
package com.elvelia.bottle.biz.dynamic;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class NearFragment_ViewBinding implements Unbinder {
  private NearFragment target;

  public NearFragment_ViewBinding(NearFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.basicDynamicView = Utils.findRequiredViewAsType(source, R.id.basicDynamicView, "field 'basicDynamicView'", BasicDynamicView.class);
    // submit is looked up as a plain View, so only its presence is required, not a particular
    // type.
    target.submit = Utils.findRequiredView(source, R.id.submit, "field 'submit'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NearFragment target = this.target;
    // A second unbind call throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.basicDynamicView = null;
    target.submit = null;
  }
}
