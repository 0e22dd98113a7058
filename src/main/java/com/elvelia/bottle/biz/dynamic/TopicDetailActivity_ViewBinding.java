/*
 * Fills the four view fields of TopicDetailActivity from a view tree and clears them again. The
 * one-argument constructor searches the window's decor view, and each lookup fails at bind time if
 * the id is missing or the view has the wrong type. unbind nulls the fields and the stored target,
 * so a second call throws IllegalStateException.
 */
package com.elvelia.bottle.biz.dynamic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class TopicDetailActivity_ViewBinding implements Unbinder {
  private TopicDetailActivity target;

  @UiThread
  public TopicDetailActivity_ViewBinding(TopicDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicDetailActivity_ViewBinding(TopicDetailActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.basicDynamicView = Utils.findRequiredViewAsType(source, R.id.basicDynamicView, "field 'basicDynamicView'", BasicDynamicView.class);
    target.topicBg = Utils.findRequiredViewAsType(source, R.id.topicBg, "field 'topicBg'", ImageView.class);
    target.topicTitle = Utils.findRequiredViewAsType(source, R.id.topicTitle, "field 'topicTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicDetailActivity target = this.target;
    // Guards against a double unbind; the target is cleared before the fields, so this binding
    // cannot be reused afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.basicDynamicView = null;
    target.topicBg = null;
    target.topicTitle = null;
  }
}
