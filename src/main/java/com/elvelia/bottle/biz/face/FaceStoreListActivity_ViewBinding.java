/*
 * Fills FaceStoreListActivity's refresh layout and list view from the window's decor view or from
 * a given view tree. Binding fails at once if either id is missing or has the wrong type. unbind
 * clears both fields and the target, and a second call throws IllegalStateException.
 */
package com.elvelia.bottle.biz.face;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class FaceStoreListActivity_ViewBinding implements Unbinder {
  private FaceStoreListActivity target;

  @UiThread
  public FaceStoreListActivity_ViewBinding(FaceStoreListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceStoreListActivity_ViewBinding(FaceStoreListActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceStoreListActivity target = this.target;
    // The target is nulled before the fields, so this binding cannot be used again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.listView = null;
  }
}
