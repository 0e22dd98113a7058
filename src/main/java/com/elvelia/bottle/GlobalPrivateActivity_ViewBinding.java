/*
 * Binds the web view and three button fields of GlobalPrivateActivity to views in a root view,
 * defaulting to the window's decor view, and nulls them on unbind. Every id is required, so a
 * missing view fails at construction; unbind may run only once.
 */
package com.elvelia.bottle;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class GlobalPrivateActivity_ViewBinding implements Unbinder {
  private GlobalPrivateActivity target;

  public GlobalPrivateActivity_ViewBinding(GlobalPrivateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GlobalPrivateActivity_ViewBinding(GlobalPrivateActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.bridge_webview, "field 'webView'", BridgeWebView.class);
    // The buttons need only click listeners, so they are bound as plain View without a type cast.
    target.actionBtn = Utils.findRequiredView(source, R.id.actionBtn, "field 'actionBtn'");
    target.closeBtn = Utils.findRequiredView(source, R.id.closeBtn, "field 'closeBtn'");
    target.rejectBtn = Utils.findRequiredView(source, R.id.rejectBtn, "field 'rejectBtn'");
  }

  @Override
  public void unbind() {
    GlobalPrivateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.actionBtn = null;
    target.closeBtn = null;
    target.rejectBtn = null;
  }
}
