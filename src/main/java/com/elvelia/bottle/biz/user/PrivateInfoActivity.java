/*
 * Shows a fixed web page in a WebView with JavaScript enabled, adding the current time in
 * milliseconds as the query string so that each open fetches a fresh copy.
 */
package com.elvelia.bottle.biz.user;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;

import java.util.Calendar;

public class PrivateInfoActivity extends BasicActivity {
    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_info);
        setTitle("用户隐私协议");
        ButterKnife.bind(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // 追加时间戳以避免缓存
        webView.loadUrl("https://www.app.example/privacy.html?" + Calendar.getInstance().getTimeInMillis());

    }
}
