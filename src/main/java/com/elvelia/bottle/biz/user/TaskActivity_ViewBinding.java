/*
 * Assigns the three BindView fields of TaskActivity from the activity's view tree and sets them
 * back to null on unbind, which may run only once.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class TaskActivity_ViewBinding implements Unbinder {
  private TaskActivity target;

  public TaskActivity_ViewBinding(TaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaskActivity_ViewBinding(TaskActivity target, View source) {
    this.target = target;

    target.userScore = Utils.findRequiredViewAsType(source, R.id.userScore, "field 'userScore'", TextView.class);
    target.qiandao = Utils.findRequiredViewAsType(source, R.id.qiandao, "field 'qiandao'", TextView.class);
    target.confirmScore = Utils.findRequiredViewAsType(source, R.id.confirmScore, "field 'confirmScore'", TextView.class);
  }

  @Override
  public void unbind() {
    TaskActivity target = this.target;
    // A cleared target means unbind already ran, so a repeated call is rejected before any field
    // is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userScore = null;
    target.qiandao = null;
    target.confirmScore = null;
  }
}
