/*
 * Forwards page start and finish events to the listener held by a MyWebView, after the default
 * WebViewClient handling. Any other WebView, or a MyWebView without a listener, gets only the
 * default handling.
 */
package com.zenvafen.view.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把页面开始、结束加载交给MyWebView的WebViewClientListener
 */
public class MyWebViewClient extends WebViewClient {

	public interface WebViewClientListener {
		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);
	}

	/**
	 * The instanceof test also yields null for a null view.
	 */
	private static WebViewClientListener listenerOf(WebView view) {
		return view instanceof MyWebView ? ((MyWebView) view).getWebViewClientListener() : null;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (listenerOf(view) != null) {
			listenerOf(view).onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (listenerOf(view) != null) {
			listenerOf(view).onPageFinished(view, url);
		}
	}
}
