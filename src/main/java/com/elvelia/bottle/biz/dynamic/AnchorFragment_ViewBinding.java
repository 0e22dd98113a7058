/*
 * Binds the two view fields of AnchorFragment to views found by id under a given root view, and
 * sets them back to null on unbind.
 */
package com.elvelia.bottle.biz.dynamic;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class AnchorFragment_ViewBinding implements Unbinder {
  private AnchorFragment target;

  public AnchorFragment_ViewBinding(AnchorFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another
    // class, and the message names the field.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    AnchorFragment target = this.target;
    // A second unbind throws, because the first call already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.listView = null;
  }
}
