/*
 * Finds CpBlurActivity's refresh layout and grid by id under a root view and stores them in the
 * activity's fields. unbind clears both fields again. A missing id or a view of the wrong class
 * makes the lookup fail, and the error names the field.
 */
package com.elvelia.bottle.biz.theme;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CpBlurActivity_ViewBinding implements Unbinder {
  private CpBlurActivity target;

  public CpBlurActivity_ViewBinding(CpBlurActivity target) {
    // Searches the window's decor view, so the activity's content view has to be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public CpBlurActivity_ViewBinding(CpBlurActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
  }

  @Override
  public void unbind() {
    CpBlurActivity target = this.target;
    // Bindings can be cleared only once. A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.gridView = null;
  }
}
