package com.tencent.tmgp.gumimjsg;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Logs every URL the web view is about to open and lets it load
class OpenWebViewClient extends WebViewClient
{
final int x;
final int y;

OpenWebViewClient(int x, int y)
{
this.x = x;
this.y = y;
}

public boolean shouldOverrideUrlLoading(WebView view, String url)
{
    Log.d("shouldOverrideUrlLoading", "openWebView shouldOverrideUrlLoading:" + url + "x:" + x + ":y:" + y);
    // Returning false lets the WebView load the URL itself.
    return false;
}
}
