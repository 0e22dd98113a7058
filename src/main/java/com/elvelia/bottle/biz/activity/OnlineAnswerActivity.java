/*
 * Loads a web page in a WebView and passes the stored phone number and code to it as a JSON token
 * in the query string. JavaScript is turned on, and every alert() from the page is shown as a
 * native dialog that the user must confirm.
 */
package com.elvelia.bottle.biz.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.utils.SPUtil;

import java.util.Calendar;

public class OnlineAnswerActivity extends BasicActivity {

    /**
     * Filled in by ButterKnife.bind below and stays null until then.
     */
    @BindView(R.id.web_view) WebView webView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_info);
        setTitle("遇见三观一致的Ta");
        // Must come after setContentView, because the binder looks up R.id.web_view in the
        // inflated layout.
        ButterKnife.bind(this);

        // Keys that were never saved fall back to the given default, so the JSON always has both
        // fields.
        String app_token = "{\"phone\":\"" + SPUtil.get(mContext, "app-phone","") + "\",\"code\":\"" + SPUtil.get(mContext, "app-phone-code","") + "\"}";

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // A plain WebViewClient keeps navigation from links inside this WebView instead of handing
        // it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        // Uri.encode percent-encodes the JSON so its quotes and braces arrive as a single query
        // value. The r parameter is the current time in milliseconds, so each load has a different
        // URL.
        String url = "https://www.app-host.example/site/cp?app_token=" + Uri.encode(app_token) + "&r=" + Calendar.getInstance().getTimeInMillis();
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(mContext);
                b.setTitle("Alert");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                b.create().show();
                return true;
            }
        });

    }
}
