package com.renvobex.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvobex.android.base.BaseActivity;

/**
 * Shows the page of the extra "url" under the title of the extra "title".
 */
public class WebBrowserActivity extends BaseActivity {

    @BindView(R.id.web_view)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        ButterKnife.bind(this);

        initToolbar(getIntent().getStringExtra("title"));

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in another browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
