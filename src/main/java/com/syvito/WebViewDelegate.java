/*
 * Shows a web page in a WebView placed over the game activity, or hands a URL to another app. The
 * static methods forward to one eagerly created singleton. openWebView and removeWebView post
 * their work to the UI thread with runOnUiThread, and m_webView and m_webLayout are read and
 * written only there. Each open first removes the current WebView, so the shared AbsoluteLayout
 * holds at most one at a time.
 */
package com.syvito;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

public class WebViewDelegate {
	
	private static WebViewDelegate s_instance = new WebViewDelegate();
	/**
	 * The WebView shown now, or null after removal or before the first open.
	 */
	private WebView m_webView = null;
	/**
	 * Created on the first open and kept for the activity's lifetime; removing a page leaves it in
	 * place.
	 */
	private AbsoluteLayout m_webLayout = null;
	
    private void openWebView(final String url,int x,int y,int width ,int height){
        final Activity activity = AppManager.GetInstance().getActivity();
        // 设置webview 属性
        activity.runOnUiThread(new Runnable() {

             @SuppressLint("SetJavaScriptEnabled")
             @Override
             public void run() {

            	 // One AbsoluteLayout container is created lazily and reused. Each open call adds
            	 // a new WebView in place of the one still shown, if any.
            	 if (m_webLayout == null) {
            		 m_webLayout = new AbsoluteLayout(activity);
            		 activity.addContentView(m_webLayout, new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT , WindowManager.LayoutParams.WRAP_CONTENT));
            	 }
            	 Log.d("openWebView","openWebView"+"  x:"+x+":y:"+y);
                 // On the UI thread, removeWebView runs at once.
                 removeWebView();
                 m_webView = new WebView(activity);		
                 m_webLayout.addView(m_webView);
                 // The cast holds because addView gave the child the AbsoluteLayout's default
                 // params. x and y are pixel offsets inside the container.
                 AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)m_webView.getLayoutParams();
                 layoutParams.x = x;
                 layoutParams.y = y;
            	 layoutParams.width = width;
            	 layoutParams.height = height;
                 m_webView.setLayoutParams(layoutParams);
                 m_webView.getSettings().setJavaScriptEnabled(true);
                 m_webView.getSettings().setSupportZoom(true);
                 m_webView.getSettings().setBuiltInZoomControls(true);
                 /* 设置缓存 */
                 m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                 /* 禁用应用缓存 */
                 m_webView.getSettings().setAppCacheEnabled(false);
                 /* 载入网址 */
                 m_webView.loadUrl(url);
                 m_webView.requestFocus();

                 // Returning false lets the WebView load followed links itself instead of passing
                 // them to another app.
                 m_webView.setWebViewClient(new WebViewClient() {
                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                         return false;
                     }
                 });

             }       
         });
    }
   
    /**
     * Callable from any thread, since the work is posted to the UI thread. The activity must have
     * been set through AppManager.init.
     */
    private void removeWebView() {
    	final Activity activity = AppManager.GetInstance().getActivity(); 
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		    	 // Removes and destroys the WebView shown; a second call finds none.
		    	 if (m_webView != null) {
		    		 m_webLayout.removeView(m_webView); 
		    		 m_webView.destroy();	    		 
		    		 m_webView = null;
		    	 }				
			}
		});
    }
    
     public static WebViewDelegate GetInstance(){
    	 return s_instance;
     }
     
     /**
      * Sends the URL to whichever app handles ACTION_VIEW and leaves any embedded WebView
      * untouched.
      */
     public static void LaunchUrl(String url){
    	 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
    	 AppManager.GetInstance().getActivity().startActivity(i);
     }
     
     public static void RemoveWebView() {
    	 WebViewDelegate.GetInstance().removeWebView();
     }
     
     /**
      * Width and height are in pixels and become the WebView's layout size inside the container.
      */
     public static void OpenWebView(String url ,int x,int y,int width ,int height) {
    	 WebViewDelegate.GetInstance().openWebView(url, x, y, width, height);
     }

}
