/*
 * Opens one web page, given as the "url" extra, inside the app under a heading from the "title"
 * extra.
 */
package com.belbetix.fusefm;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A submenu entry's web page (extras url, title).
 */
public class SubMenu_Webview_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu_webview);
        ((TextView) findViewById(R.id.page_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webview);
        // JavaScript is switched on so that pages relying on scripts work.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
