/*
 * Opens a web page in a WebView with JavaScript enabled, taking its title and address from the
 * launching intent's "title" and "src" extras.
 */
package com.elvelia.bottle.biz.message;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;

import java.util.Calendar;

public class NoticeDeatilActivity extends BasicActivity {

    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_info);
        ButterKnife.bind(this);
        String title = getIntent().getStringExtra("title");
        setTitle(title);

        String Url = getIntent().getStringExtra("src");

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks loading inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // Adding the current time in milliseconds as the query string makes each open request a
        // distinct URL, e.g. "notice.html" becomes "notice.html?" followed by those millis.
        Url = Url + "?" + Calendar.getInstance().getTimeInMillis();
        webView.loadUrl(Url);


    }
}
