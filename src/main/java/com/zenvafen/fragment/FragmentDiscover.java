/*
 * Shows the discover web page in a plain WebView, with a progress dialog while pages load. Link
 * clicks never navigate this WebView: phone links go to the system and web links open in a
 * separate web activity. The page can call openDidiActivity through the FragmentDiscover bridge,
 * and the home button reloads the start URL.
 */
package com.zenvafen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvafen.activity.R;
import com.zenvafen.activity.CommonWebActivity;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.view.MyAlertDialog;
import com.sdu.didi.openapi.DiDiWebActivity;

import java.util.HashMap;

/**
 * 
 * 
 * 发现
 */

public class FragmentDiscover extends Fragment implements View.OnClickListener {

	private WebView webDiscover;
	private String webURL;
	private Context mContext;
	private View view;
	private ImageButton butBack;
	private MyAlertDialog myAlertDialog;

	/**
	 * Never filled in this class; it is passed as the parameter map when the DiDi page is opened.
	 */
	private HashMap<String,String> map = new HashMap();

	public FragmentDiscover() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Made here, before onCreateView, so the page callbacks always have a dialog to show.
		myAlertDialog = new MyAlertDialog();
		this.mContext = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_discover_layout, container,
				false);
		webDiscover = (WebView) view.findViewById(R.id.webview_discover);
		butBack = (ImageButton) view.findViewById(R.id.but_back);
		// The back button starts hidden, and nothing in this class makes it visible.
		butBack.setVisibility(View.GONE);
		butBack.setOnClickListener(this);
		view.findViewById(R.id.web_home).setOnClickListener(this);
		TextView textTitle = (TextView) view.findViewById(R.id.text_title);
		textTitle.setText("发 现");

		HttpClient<String> httpClient = new HttpClient<String>();
		webURL = httpClient.getWebMd5("api/webapp/discover/index");

		WebSettings webSettings = webDiscover.getSettings();
		webSettings.setLoadWithOverviewMode(true);// 设置加载进来的页面自适应手机屏幕
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false); // 自适应分辨率
		webSettings.setLoadsImagesAutomatically(true); // 加载图片
		// No cache, so each load, including one from the home button, fetches the page again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true); // 启用DOM存储
		webDiscover.addJavascriptInterface(this, "FragmentDiscover");
		webDiscover.loadUrl(webURL);

		webDiscover.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				myAlertDialog.showProgressDialog(mContext);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} else if (url.startsWith("http")) {
					Intent intent = new Intent(mContext, CommonWebActivity.class);
					intent.putExtra("URL", url);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				myAlertDialog.dismissProgressDialog();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		// Set on each resume; it consumes only the back key release, and only when the WebView has
		// history, otherwise it returns false so the activity handles back.
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {// 如果返回键抬起
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webDiscover.canGoBack()) {
							webDiscover.goBack(); // goBack()表示返回WebView的上一页面
							return true;
						}
					}

				}
				return false;
			}
		});
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.but_back:
				if (webDiscover.canGoBack()) {
					webDiscover.goBack();
				}
				break;
			case R.id.web_home:
				// Reloads the URL that was built once in onCreateView.
				webDiscover.loadUrl(webURL);
				break;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the WebView; it must not be used after this.
		webDiscover.destroy();
	}

	public WebView getDiscoverWebView() {
		return webDiscover;
	}

	//加载滴滴打车Activity
	@JavascriptInterface
	public void openDidiActivity() {
		DiDiWebActivity.showDDPage(mContext,map);
	}

}
