/*
 * Fragment holding a single WebView that loads the URL passed under INTENT_WEB_URL when its view
 * is created; FragLocate builds these with that argument already set.
 */
package com.pritetec.FragmentActivity.FragmentDistribution;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritetec.R;

/**
 * Shows the page at the "web_url" argument in a WebView; links open inside it.
 */
public class WebPageFrag extends Fragment {
    WebView webView_page;

    // passing parameter key
    public static final String INTENT_WEB_URL = "web_url";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_web_page, container, false);
        webView_page = (WebView) view.findViewById(R.id.webView_page);
        webView_page.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView_page.setWebViewClient(new WebViewClient());
        // Without arguments, or without the key, the WebView is left blank and nothing is loaded.
        if (getArguments() != null) {
            String url = getArguments().getString(INTENT_WEB_URL);
            if (url != null) webView_page.loadUrl(url);
        }
        return view;
    }
}
