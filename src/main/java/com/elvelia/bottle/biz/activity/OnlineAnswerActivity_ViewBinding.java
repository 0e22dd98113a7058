/*
 * ButterKnife binder: finds the required WebView by id inside the given view, which is the
 * activity's decor view by default, and stores it in the activity's field. unbind clears that
 * field and the binder's target.
 */
package com.elvelia.bottle.biz.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class OnlineAnswerActivity_ViewBinding implements Unbinder {
  private OnlineAnswerActivity target;

  public OnlineAnswerActivity_ViewBinding(OnlineAnswerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OnlineAnswerActivity_ViewBinding(OnlineAnswerActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    OnlineAnswerActivity target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
