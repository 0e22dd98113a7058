/*
 * Assigns refreshLayout and listView of UserBillActivity from its view tree, checking each one
 * against the expected type, and nulls both on unbind.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class UserBillActivity_ViewBinding implements Unbinder {
  private UserBillActivity target;

  public UserBillActivity_ViewBinding(UserBillActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserBillActivity_ViewBinding(UserBillActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    UserBillActivity target = this.target;
    // Rejects a second unbind; target is cleared first so that the check holds for every later
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.listView = null;
  }
}
