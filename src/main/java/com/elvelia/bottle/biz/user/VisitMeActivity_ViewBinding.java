/*
 * Fills the three view fields of VisitMeActivity with views looked up by id under a source view,
 * and unbind() clears them again so the activity no longer holds those views.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.message.BasicFriendListView;

public class VisitMeActivity_ViewBinding implements Unbinder {
  private VisitMeActivity target;

  /**
   * Uses the activity window's decor view as the lookup root, so it must run after the activity's
   * layout has been set, or the id lookups cannot find the views.
   */
  public VisitMeActivity_ViewBinding(VisitMeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VisitMeActivity_ViewBinding(VisitMeActivity target, View source) {
    this.target = target;

    target.rankingListView = Utils.findRequiredViewAsType(source, R.id.rankingListView, "field 'rankingListView'", BasicFriendListView.class);
    target.basicListView = Utils.findRequiredViewAsType(source, R.id.basicListView, "field 'basicListView'", BasicFriendListView.class);
    target.submit = Utils.findRequiredView(source, R.id.submit, "field 'submit'");
  }

  @Override
  public void unbind() {
    VisitMeActivity target = this.target;
    // target is set to null on the first unbind, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rankingListView = null;
    target.basicListView = null;
    target.submit = null;
  }
}
