/*
 * Wires five views of RecommendFragmentV2's root into the fragment's fields by id when it is
 * constructed. findRequiredView and findRequiredViewAsType throw if an id is missing or a view has
 * the wrong type, so binding either fills all five fields or fails. unbind nulls all five fields
 * and may run only once.
 */
package com.elvelia.bottle.biz.dynamic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class RecommendFragmentV2_ViewBinding implements Unbinder {
  private RecommendFragmentV2 target;

  public RecommendFragmentV2_ViewBinding(RecommendFragmentV2 target, View source) {
    this.target = target;

    target.basicDynamicView = Utils.findRequiredViewAsType(source, R.id.basicDynamicView, "field 'basicDynamicView'", BasicHelloDynamicView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.topicContainer = Utils.findRequiredViewAsType(source, R.id.topicContainer, "field 'topicContainer'", LinearLayout.class);
    target.topicContainerWrap = Utils.findRequiredView(source, R.id.topicContainerWrap, "field 'topicContainerWrap'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    RecommendFragmentV2 target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears the target before the fields, so the check above catches any later call.
    this.target = null;

    target.basicDynamicView = null;
    target.refreshLayout = null;
    target.topicContainer = null;
    target.topicContainerWrap = null;
    target.scrollView = null;
  }
}
