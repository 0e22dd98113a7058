/*
 * Binds the privacy page's single WebView field by id and clears it on unbind. Binding fails if
 * the layout lacks that id or the view there is not a WebView.
 */
package com.elvelia.bottle.biz;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;

public class PrivateInfoActivity_ViewBinding implements Unbinder {
  private PrivateInfoActivity target;

  public PrivateInfoActivity_ViewBinding(PrivateInfoActivity target) {
    // Searches from the window's decor view, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  public PrivateInfoActivity_ViewBinding(PrivateInfoActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    PrivateInfoActivity target = this.target;
    // Unbinding twice throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
