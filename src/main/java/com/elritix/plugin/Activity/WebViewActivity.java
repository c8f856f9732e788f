/*
 * Displays one web page full screen: onCreate inflates activity_web_view, hides the status and
 * navigation bars, binds the WebView and then loads the URL passed in the starting intent under
 * Constants.INTENT_KEY.URL.
 */
package com.elritix.plugin.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elritix.plugin.Constants;
import com.elritix.plugin.R;

/**
 * Shows the page at the url that Util.openWebView hands over, full screen; links open inside
 * this WebView.
 */
public class WebViewActivity extends Activity
{

    private WebView _webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // No immersive flag is set, so the bars return on the user's first touch.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Must run before the WebView is used below, since _webView stays null until findViewById
        // binds it.
        setViews();

        // Without a client, links would leave for the browser.
        _webView.setWebViewClient(new WebViewClient());
        _webView.loadUrl(getIntent().getStringExtra(Constants.INTENT_KEY.URL));
    }

    private void setViews()
    {
        _webView = findViewById(R.id.web_view);
    }
}
