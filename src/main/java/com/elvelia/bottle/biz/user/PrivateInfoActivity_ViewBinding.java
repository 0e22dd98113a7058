/*
 * Binds PrivateInfoActivity's webView from a view tree, throwing through Utils if the view is
 * absent or not a WebView, and nulls the field on unbind.
 */
package com.elvelia.bottle.biz.user;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class PrivateInfoActivity_ViewBinding implements Unbinder {
  private PrivateInfoActivity target;

  public PrivateInfoActivity_ViewBinding(PrivateInfoActivity target) {
    // Searches from the activity's window decor view, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public PrivateInfoActivity_ViewBinding(PrivateInfoActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    PrivateInfoActivity target = this.target;
    // Calling unbind twice throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
