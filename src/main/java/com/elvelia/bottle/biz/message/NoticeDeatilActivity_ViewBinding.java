/*
 * Sets and clears NoticeDeatilActivity's web view field. The one-argument constructor uses the
 * window's decor view as the lookup root, so the content view must already be set.
 */
package com.elvelia.bottle.biz.message;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class NoticeDeatilActivity_ViewBinding implements Unbinder {
  private NoticeDeatilActivity target;

  public NoticeDeatilActivity_ViewBinding(NoticeDeatilActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NoticeDeatilActivity_ViewBinding(NoticeDeatilActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    NoticeDeatilActivity target = this.target;
    // Unbinding twice throws, since the first call dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
