/*
 * Binds DynamicNoticeActivity's refreshLayout and listView fields to views found by id, and clears
 * them again on unbind. The one-argument constructor searches the activity's window decor view;
 * findRequiredViewAsType gets a field description to use in its error when a view is missing or of
 * the wrong type.
 */
package com.elvelia.bottle.biz.dynamic;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class DynamicNoticeActivity_ViewBinding implements Unbinder {
  private DynamicNoticeActivity target;

  public DynamicNoticeActivity_ViewBinding(DynamicNoticeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DynamicNoticeActivity_ViewBinding(DynamicNoticeActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicNoticeActivity target = this.target;
    // unbind may run only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.listView = null;
  }
}
