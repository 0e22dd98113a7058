/*
 * Binds GameWebActivity's bridge WebView and throws if the id is absent. unbind nulls the field,
 * and a second unbind throws IllegalStateException.
 */
package com.elvelia.bottle.biz.game;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.elvelia.bottle.R;

public class GameWebActivity_ViewBinding implements Unbinder {
  private GameWebActivity target;

  public GameWebActivity_ViewBinding(GameWebActivity target) {
    // The one-argument form uses the window's decor view as the search root for the bound views.
    this(target, target.getWindow().getDecorView());
  }

  public GameWebActivity_ViewBinding(GameWebActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.bridge_webview, "field 'webView'", BridgeWebView.class);
  }

  @Override
  public void unbind() {
    GameWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
