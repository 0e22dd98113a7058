/*
 * Binds MyLoveActivity's basicListView from a view tree, throwing through Utils if the view is
 * missing or not a BasicFriendListView, and clears the field on unbind.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.message.BasicFriendListView;

public class MyLoveActivity_ViewBinding implements Unbinder {
  private MyLoveActivity target;

  public MyLoveActivity_ViewBinding(MyLoveActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  public MyLoveActivity_ViewBinding(MyLoveActivity target, View source) {
    this.target = target;

    target.basicListView = Utils.findRequiredViewAsType(source, R.id.basicListView, "field 'basicListView'", BasicFriendListView.class);
  }

  @Override
  public void unbind() {
    MyLoveActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.basicListView = null;
  }
}
