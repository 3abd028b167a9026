/*
 * A second banner-and-web-view frame in which both banner buttons forward to a
 * CommonBrowser.ControlListener, the right one after clearing history. The right button starts
 * hidden. On each page start it is shown or hidden according to the address last given to loadURL,
 * not the address of the page that is starting. loadURL therefore has to run before the first page
 * load, and setControlListener before the first click.
 */
package com.zenvafen.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvafen.activity.R;
import com.zenvafen.util.LogUtil;

public class CommonWebView extends CustomWebView implements android.view.View.OnClickListener,MyWebViewClient.WebViewClientListener,CommonBrowser.ControlListener {
	
	private ImageButton leftBut;
	private ImageButton rightBut;
	private CommonBrowser.ControlListener controlListener;
	private MyWebView webView;
	private TextView textTitle;
	public String URL;

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonWebView(Context context) {
		super(context);
	}

	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	@Override
	public void initBanner(ImageButton leftBut, TextView title,
			ImageButton rightBut) {
		this.textTitle = title;
		this.leftBut = leftBut;
		this.rightBut = rightBut;
		leftBut.setOnClickListener(this);
		leftBut.setImageResource(R.drawable.but_back);
		rightBut.setOnClickListener(this);
		rightBut.setImageResource(R.drawable.icon_web_home);
		// Stays hidden until onPageStarted decides from the loaded address.
		rightBut.setVisibility(View.GONE);
	}

	@Override
	public void setWebView(MyWebView webView) {
		this.webView = webView;
		webView.setWebViewClientListener(this);
		WebSettings webSetting = webView.getSettings();
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		
			// Example: after loadURL with an address containing wx/charge/chargingRecord, every
			// later page start keeps the home button hidden, even when links lead elsewhere. An
			// address matching none of the seven fragments shows it.
			if ((URL.contains("car/rentcar/getBudgetDetail.html"))||(URL.contains("car/rentcar/carryCash.html"))||(URL.contains("wx/charge/reserveRecord"))||
					(URL.contains("car/rentcar/getMessage.html"))||(URL.contains("wx/charge/chargingRecord"))||URL.contains("car/rentcar/rentRecord.html")||URL.contains("wx/service/protocol")) {
					rightBut.setVisibility(View.GONE);
					
				}else {
					
					rightBut.setVisibility(View.VISIBLE);
					
				}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		LogUtil.showLog(url);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_but:
			// Clearing first leaves no back history once the listener has taken over.
			webView.clearHistory();
			controlListener.rightButClick();
			break;
		case R.id.left_but:
			controlListener.leftButClick();
			break;

		}

	}
	
	public void loadURL(String URL){
		this.URL = URL;
		webView.loadUrl(URL);
	}

	public void setTitle(String title) {
		textTitle.setText(title);
	}
	
	public void setControlListener(CommonBrowser.ControlListener controlListener){
		this.controlListener = controlListener;
	}

	public void setWebViewClient(MyWebViewClient webViewClient) {
		webView.setWebViewClient(webViewClient);
	}


	/**
	 * Empty implementations of CommonBrowser.ControlListener; clicks on this view reach only the
	 * listener passed to setControlListener.
	 */
	@Override
	public void rightButClick() {
		
		
	}
	
	public void leftButClick(){
		
	}

}
