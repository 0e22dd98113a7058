/*
 * A navigation-tab fragment hosting a JS-bridge WebView that loads the game page with a session
 * token appended to the URL. Page scripts call the "open_webview" handler to open a URL in
 * GameWebActivity, and "open_user_detail" to open a user page. Hot-video URLs are counted in
 * SharedPreferences. Once the stored count exceeds 4, opening one first asks the server for
 * permission through getViewVideoAuth. On refusal, a dialog is built whose confirm button calls
 * writeViewVideoAuth, and a success code there opens the page. The token is appended only when the
 * URL's host matches GAME_URL's host.
 */
package com.elvelia.bottle.biz.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.live.view.BaseInquiryDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class GameFragment extends BaseFragment implements
        NavFragment.OnNavigationReselectListener {

    /**
     * Besides being the start page, this URL's host is the one isGameHost compares against, both
     * here and in GameWebActivity.
     */
    static final String GAME_URL = "https://www.host.example/game/main/index.html";

    @BindView(R.id.rootView)
    View rootView;

    @BindView(R.id.bridge_webview)
    BridgeWebView webView;

    private App app;
    private UserInfo userInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_main;
    }


    @Override
    public void onReselect(NavigationButton navigationButton) {

    }

    @Override
    public void onResume() {
        super.onResume();

        StatusBarUtils.setStatusColor(getActivity(), true,true, R.color.colorPrimary);
        //Android调用到JS
        webView.send("functionInJs");
    }

    @Override
    public void initData() {
    }

    @Override
    public void initWidget(View root) {
        // userInfo is read once when the widgets are set up.
        app = (App) getActivity().getApplication();
        userInfo = app.getUserInfo();
        //加入以下代码，使支持Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        /**
         * 这里开启了DomStorage缓存功能，该缓存类型只有在WebSettings.setJavaScriptEnabled(true)的时候才有效
         **/
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch the page from the network instead of its HTTP
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //这个接口名java端和web端一致即可
        webView.addJavascriptInterface(this, "android");

        webView.setWebChromeClient(webChromeClient);
        // Both overrides call super, which keeps BridgeWebViewClient's own handling of bridge
        // messages and page load.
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

        // setMixedContentMode exists only from API 21; NEVER_ALLOW blocks http subresources on
        // https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The start page goes through getTokenUrl, so it carries the session token.
        webView.loadUrl(getTokenUrl(GAME_URL));

        registerJsHandler();
    }

    public void registerJsHandler() {
        // js 回调java
        webView.registerHandler("open_webview", new BridgeHandler() {

            // data is the URL to open. The reply to JS is sent in every branch, including when
            // permission still has to be fetched from the server.
            @Override
            public void handler(String data, CallBackFunction function) {
                if (data.contains("game/hotvideo")) {
                    // The count is stored as a String. Integer.parseInt throws
                    // NumberFormatException if the stored value is not numeric.
                    String viewVideoTotal = (String) SPUtil.get(mContext, "view_video_total", "0");
                    // Opens while the count is 0 through 4 each increment it; for example, a
                    // stored "4" opens the page and stores "5", and the next hot-video request
                    // goes to the server check. Pages opened after a server check do not change
                    // the count.
                    if (Integer.parseInt(viewVideoTotal) > 4) {
                        getViewVideoAuth(data);
                    } else {
                        Intent intent = new Intent(mContext, GameWebActivity.class);
                        intent.putExtra("url", getTokenUrl(data));
                        startActivity(intent);
                        SPUtil.put(mContext, "view_video_total", String.valueOf(Integer.parseInt(viewVideoTotal) + 1));
                    }
                } else {
                    Intent intent = new Intent(mContext, GameWebActivity.class);
                    intent.putExtra("url", getTokenUrl(data));
                    startActivity(intent);
                }
                function.onCallBack("Native已经接收到数据：" + data + "，请确认！");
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
     * Asks the server whether the user may view the video. A code of 0 opens the URL with the
     * token; any other code builds an inquiry dialog that shows the server's message, whose
     * confirm button calls writeViewVideoAuth for the same URL.
     */
    public void getViewVideoAuth(final String data) {

        AppApi.getViewVideoAuth(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (result.getCode() != 0) {
                        final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(getActivity(), false);
                        baseInquiryDialog.setMsgTitle("权限不足");
                        baseInquiryDialog.setMsgContent(result.getMsg());
                        baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                        baseInquiryDialog.setRightButtonContent("获取");
                        baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseInquiryDialog.dismiss();
                            }
                        });
                        baseInquiryDialog.setSureListener(v -> {
                            baseInquiryDialog.dismiss();
                            writeViewVideoAuth(data);
                        });
                        return;
                    }
                    Intent intent = new Intent(mContext, GameWebActivity.class);
                    intent.putExtra("url", getTokenUrl(data));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed is treated like a network failure, so the
                    // user sees the same toast.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Asks the server to grant viewing permission. A code of 0 opens the URL with the token;
     * otherwise the server's message is shown as a toast.
     */
    public void writeViewVideoAuth(final String data) {

        AppApi.writeViewVideoAuth(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(mContext, GameWebActivity.class);
                    intent.putExtra("url", getTokenUrl(data));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Appends the stored pair skeyName=skey as a query parameter, using "&" if the URL already has
     * a "?". For example, with skeyName "k" and skey "v", ".../game/a" becomes ".../game/a?k=v"
     * and ".../game/a?x=1" becomes ".../game/a?x=1&k=v". URLs on other hosts are returned
     * unchanged.
     */
    private String getTokenUrl(String path) {
        if (!isGameHost(path)) {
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

    /**
     * The comparison ignores case. A URL without a host, such as a relative path, gives a null
     * host and returns false.
     */
    static boolean isGameHost(String path) {
        String host = Uri.parse(path).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(GAME_URL).getHost());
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
