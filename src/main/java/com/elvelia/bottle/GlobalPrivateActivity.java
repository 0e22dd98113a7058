/*
 * Shows a web page in a bridge-enabled WebView and records the user's answer through three
 * buttons. The page URL and an optional window title come from intent extras. Accepting stores "1"
 * under FIRST_READ_PRIVATE, rejecting stores an empty string there, and closing writes nothing;
 * each button finishes the activity. JavaScript alerts become native dialogs. When
 * registerJsHandler is called, the page can open a game web page with the stored session key
 * appended, or a user page.
 */
package com.elvelia.bottle;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.elvelia.bottle.biz.game.GameWebActivity;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.utils.SPUtil;

public class GlobalPrivateActivity extends AppCompatActivity {


    Context mContext;
    App app;
    @BindView(R.id.bridge_webview)
    BridgeWebView webView;
    @BindView(R.id.actionBtn)
    View actionBtn;
    @BindView(R.id.closeBtn)
    View closeBtn;
    @BindView(R.id.rejectBtn)
    View rejectBtn;

    /**
     * onJsAlert confirms the result as soon as the dialog is shown, so page script resumes without
     * waiting for a tap. Returning true tells the WebView the alert was handled, so it shows no
     * default dialog of its own.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            AlertDialog ad = b.create();
            ad.show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("webdebug", "网页标题:" + title);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_web);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The flag is OR-ed into the existing flags rather than replacing them, so other window
        // flags survive; it lets content draw under the status bar.
        lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(lp);
        mContext   = this;
        app        = (App)getApplication();
        String title = getIntent().getStringExtra("title");
        if (title!=null) {
            setTitle(title);
        }
        // Binding must happen before webView or any button is touched, because these fields stay
        // null until ButterKnife fills them.
        ButterKnife.bind(this);
        String url = getIntent().getStringExtra("url");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Page script can reach this activity under the global name "android".
        webView.addJavascriptInterface(this,"android");
        webView.setWebChromeClient(webChromeClient);
        // The bridge client intercepts the bridge's own message URLs, and registered handlers only
        // receive calls through it.
        webView.setWebViewClient(new BridgeWebViewClient(webView));
        // setMixedContentMode exists only from API 21. NEVER_ALLOW blocks http subresources on an
        // https page.
        if(Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.loadUrl(url);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the preference write below still runs.
                finish();
                SPUtils.getInstance().put(Setting.FIRST_READ_PRIVATE,"1");
            }
        });
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Writing an empty string overwrites any earlier "1", so a prior acceptance does
                // not survive a rejection.
                SPUtils.getInstance().put(Setting.FIRST_READ_PRIVATE,"");
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves whatever answer was stored before untouched.
                finish();
            }
        });
    }


    /**
     * Registers two handlers the page can invoke by name. Registering a name again replaces its
     * earlier handler in the bridge.
     */
    public void registerJsHandler() {
        webView.registerHandler("open_webview", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(mContext, GameWebActivity.class);
                intent.putExtra("url",getTokenUrl(data));
                startActivity(intent);
                // The reply echoes the received data back to the calling page script.
                function.onCallBack("Native已经接收到数据："+data+"，请确认！");
            }

        });
        webView.registerHandler("open_user_detail", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // An empty uid is dropped without opening a page, and no callback reaches the
                // page.
                if (data.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(mContext, UserPageActivity.class);
                intent.putExtra("uid",data);
                startActivity(intent);
            }

        });
    }



    private String getTokenUrl(String url){
        String skeyName = (String)SPUtil.get(mContext,Setting.SKEY_NAME,"");
        String skey = (String) SPUtil.get(mContext,Setting.SKEY,"");
        String cpr = skeyName+"="+skey;
        if(url.contains("?")){
            return url+"&"+cpr;
        } else {
            return url+"?"+cpr;
        }
    }
}
