// Stand-in for JsBridge's BridgeWebView: pages call registered native handlers through
// window.nativeBridge.callHandler(name, data, callbackId); answers come back through
// window.onNativeCallback(callbackId, data), and send(data) reaches window.onNativeMessage(data).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /** Scripts sent before the page finished loading; BridgeWebViewClient flushes them. */
    private final List<String> pendingScripts = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean pageReady;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Pages must use this nativeBridge interface, not the library's injected
        // window.WebViewJavascriptBridge script. No web view client is set here, so pageReady
        // stays false and scripts only queue until a BridgeWebViewClient is attached; the
        // library's view installs its own client.
        addJavascriptInterface(new PageSide(), "nativeBridge");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Calls the named handler as the page does; false when no handler has that name. */
    public boolean callHandler(String name, String data, CallBackFunction function) {
        // Runs a native handler, whereas the library's callHandler calls a handler the page
        // registered in JavaScript.
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            return false;
        }
        handler.handler(data == null ? "" : data, function);
        return true;
    }

    public void send(String data) {
        runScript("window.onNativeMessage && window.onNativeMessage(" + JSONObject.quote(data) + ")");
    }

    void onPageStarted() {
        pageReady = false;
    }

    void onPageFinished() {
        pageReady = true;
        for (String script : pendingScripts) {
            evaluateJavascript(script, null);
        }
        pendingScripts.clear();
    }

    private void runScript(final String script) {
        mainHandler.post(() -> {
            if (pageReady) {
                evaluateJavascript(script, null);
            } else {
                pendingScripts.add(script);
            }
        });
    }

    private class PageSide {
        @JavascriptInterface
        public void callHandler(final String name, final String data, final String callbackId) {
            mainHandler.post(() -> BridgeWebView.this.callHandler(name, data, response ->
                    runScript("window.onNativeCallback && window.onNativeCallback("
                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(response) + ")")));
        }
    }
}
