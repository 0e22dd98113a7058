/*
 * Binds LoveMeActivity's list view and submit button from a view tree, throwing through the Utils
 * lookup helpers when a view is missing or of the wrong type, and clears both fields on unbind.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.message.BasicFriendListView;

public class LoveMeActivity_ViewBinding implements Unbinder {
  private LoveMeActivity target;

  public LoveMeActivity_ViewBinding(LoveMeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoveMeActivity_ViewBinding(LoveMeActivity target, View source) {
    this.target = target;

    target.basicListView = Utils.findRequiredViewAsType(source, R.id.basicListView, "field 'basicListView'", BasicFriendListView.class);
    target.submit = Utils.findRequiredView(source, R.id.submit, "field 'submit'");
  }

  @Override
  public void unbind() {
    LoveMeActivity target = this.target;
    // unbind may run only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.basicListView = null;
    target.submit = null;
  }
}
