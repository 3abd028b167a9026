/*
 * Wraps the shared banner-and-web-view frame as an in-app browser whose left button changes role
 * with the page being loaded. onPageStarted matches each starting address against fixed path
 * fragments and either hides the left button or stores an Integer tag on it. onClick reads that
 * tag to choose between stepping back in history and handing control to the ControlListener. The
 * superclass constructor calls initBanner and setWebView before any constructor body here runs,
 * and setControlListener must follow before the first click.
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
import com.sdu.didi.openapi.DiDiWebActivity;

import java.util.HashMap;
import java.util.Map;

public class CommonBrowser extends CustomWebView implements android.view.View.OnClickListener,MyWebViewClient.WebViewClientListener {
	
	private ImageButton leftBut;
	private ControlListener controlListener;
	/**
	 * Same object as the inherited public webView; the methods here use this private copy.
	 */
	private MyWebView webView;
	private TextView textTitle;
	public String URL;

	public CommonBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonBrowser(Context context) {
		super(context);
	}

	public CommonBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setControlListener(ControlListener controlListener){
		this.controlListener = controlListener;
	}

	@Override
	public void initBanner(ImageButton leftBut, TextView title,
			ImageButton rightBut) {
		// Runs from the CustomWebView constructor; these fields have no initializers, so the
		// assignments survive.
		this.textTitle = title;
		this.leftBut = leftBut;
		leftBut.setOnClickListener(this);
		leftBut.setImageResource(R.drawable.but_back);
		leftBut.setTag(R.drawable.but_back);
		rightBut.setOnClickListener(this);
		rightBut.setImageResource(R.drawable.icon_web_home);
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
		// Example: an address containing wx/map/index hides the back button. One containing
		// wx/charge/startCharging shows it tagged RETURN_LAST_BUT, so a click goes home through
		// rightButClick. Any other address gets RETURN_DIDI_BUT, which onClick treats as a step
		// back in history.
		if ((url.contains("wx/app/index"))||(url.contains("wx/map/index"))||(url.contains("wx/toMap"))) {
			leftBut.setVisibility(View.GONE);
		}else {
			leftBut.setVisibility(View.VISIBLE);
			leftBut.setImageResource(R.drawable.but_back);
			leftBut.setTag(R.drawable.but_back);
			if ((url.contains("wx/charge/stopCharging"))||(url.contains("wx/charge/startCharging"))
					||(url.contains("car/rentcar/rentFinish.html"))||(url.contains("car/rentcar/getCarArr.html"))
					||url.contains("car/rentcar/currentTrip.html")) {
				leftBut.setTag(CommonBrowser.RETURN_LAST_BUT);
			}else {
				leftBut.setTag(CommonBrowser.RETURN_DIDI_BUT);
				
			}
			
		}
		
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		 LogUtil.showLog(url);

	}
	static final int RETURN_LAST_BUT = 0;
	private static final int RETURN_DIDI_BUT = 1;
	

	/**
	 * controlListener must be set before any click. The left button must carry an Integer tag,
	 * which initBanner sets first and onPageStarted whenever it shows the button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_but:
			// History is cleared before the listener acts, so neither the back key nor the left
			// button can step back to pages visited before this click.
			webView.clearHistory();
			controlListener.rightButClick();
			break;
		case R.id.left_but:
			
			int butType = (Integer)v.getTag();
			if (butType == R.drawable.icon_didi) {
				//启动滴滴应用
				Map<String,String> data = new HashMap<String,String>();
				DiDiWebActivity.showDDPage(getContext(),data);
			}else if (butType == CommonBrowser.RETURN_LAST_BUT) {
				webView.clearHistory();
				controlListener.rightButClick();
			}else {
				if (webView.canGoBack()) {
					LogUtil.showLog(webView.getUrl());
					webView.goBack();
				}
			}
			break;
		}

	}
	
	/**
	 * The public URL field keeps this address; DiffBannerBrowser reloads it for its home and
	 * return actions.
	 */
	public void loadURL(String URL){
		this.URL = URL;
		webView.loadUrl(URL);
	}

	public void setTitle(String title) {
		textTitle.setText(title);
	}
	
	public interface ControlListener{
		public void rightButClick();
		public void leftButClick();
	}

	public void setWebViewClient(MyWebViewClient webViewClient) {
		webView.setWebViewClient(webViewClient);
	}

}
