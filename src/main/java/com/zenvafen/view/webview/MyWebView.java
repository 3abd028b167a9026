/*
 * A WebView that carries one page-load listener for MyWebViewClient to call. The getter is
 * package-private, so only code in this package, such as that client, reads the listener.
 */
package com.zenvafen.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 页面开始、结束加载时通知标题栏（WebViewClientListener）
 */
public class MyWebView extends WebView {
	private MyWebViewClient.WebViewClientListener webViewClientListener;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces any earlier listener; null stops the forwarded callbacks.
	 */
	public void setWebViewClientListener(MyWebViewClient.WebViewClientListener webViewClientListener) {
		this.webViewClientListener = webViewClientListener;
	}

	MyWebViewClient.WebViewClientListener getWebViewClientListener() {
		return webViewClientListener;
	}
}
