/*
 * Loads the web page saved under "url" in a WebView with JavaScript on, and makes MainActivity's
 * back image step back through the page history.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;

/**
 * A menu item's web page (pref "url"); the toolbar's back image steps back in its history.
 */
public class Webview_Fragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView webView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opening inside this view rather than passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The url is read once, when the view is created.
        webView.loadUrl(getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("url", ""));
        ((MainActivity) getActivity()).img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first page of the history a tap does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        return webView;
    }
}
