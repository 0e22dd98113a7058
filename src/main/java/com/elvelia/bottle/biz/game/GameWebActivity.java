/*
 * An activity that loads the URL from its "url" extra, and the optional "title" extra, in a
 * JS-bridge WebView configured like GameFragment's but without LOAD_NO_CACHE. Page scripts call
 * "open_webview" to open another GameWebActivity. The session token is added when the URL's host
 * matches GameFragment's game host, and there is no hot-video counting or server check here.
 * "open_user_detail" opens a user page by uid.
 */
package com.elvelia.bottle.biz.game;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.utils.SPUtil;

public class GameWebActivity extends BasicActivity {
    @BindView(R.id.bridge_webview)
    BridgeWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_web);

        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }

        // Must run after setContentView and before webView is touched, because it fills in the
        // webView field.
        ButterKnife.bind(this);

        String url = getIntent().getStringExtra("url");

        //加入以下代码，使支持Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        /**
         * 这里开启了DomStorage缓存功能，该缓存类型只有在WebSettings.setJavaScriptEnabled(true)的时候才有效
         **/
        webView.getSettings().setDomStorageEnabled(true);
        //这个接口名java端和web端一致即可
        webView.addJavascriptInterface(this, "android");

        webView.setWebChromeClient(webChromeClient);
        // Both overrides call super, which keeps BridgeWebViewClient's bridge handling in place.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                return super.shouldOverrideUrlLoading(view, webResourceRequest);
            }
        });

        // Mixed-content blocking is available only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The URL is loaded as given; callers such as GameFragment have already appended the
        // token.
        webView.loadUrl(url);

        registerJsHandler();
    }

    public void registerJsHandler() {

        // js 回调java
        webView.registerHandler("open_webview", new BridgeHandler() {

            @Override
            public void handler(String path, CallBackFunction function) {
                Intent intent = new Intent(mContext, GameWebActivity.class);
                intent.putExtra("url", getTokenUrl(path));
                startActivity(intent);

                function.onCallBack("Native已经接收到数据：" + path + "，请确认！");
            }
        });
        webView.registerHandler("open_user_detail", new BridgeHandler() {

            @Override
            public void handler(String uid, CallBackFunction function) {

                // An empty uid is ignored, and no reply is sent back to JS.
                if (uid.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(mContext, UserPageActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
    }

    /**
     * Same token rule as in GameFragment, reusing its host check: the stored skeyName=skey pair is
     * appended after "?" or "&" only for game-host URLs.
     */
    private String getTokenUrl(String path) {
        if (!GameFragment.isGameHost(path)) {
            return path;
        }
        String skeyName = (String) SPUtil.get(mContext, "skeyName", "");
        String skey = (String) SPUtil.get(mContext, "skey", "");
        String token = skeyName + "=" + skey;
        if (path.contains("?")) {
            path = path + "&" + token;
        } else {
            path = path + "?" + token;
        }
        return path;
    }

    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder b2 = new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton("确定", null);
            b2.setCancelable(false);
            b2.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("ansen", "网页标题:" + title);
        }
    };
}
