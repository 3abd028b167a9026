package com.zenvafen.view.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvafen.activity.CommonWebActivity;
import com.zenvafen.activity.R;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.util.LogUtil;
import com.zenvafen.view.MyAlertDialog;

/**
 * Browser with two banner modes: back/home via setBrowserBanner, and rental rules/phone call via
 * setDiffBanner.
 */
public class DiffBannerBrowser extends CommonBrowser {
	
	private ImageButton leftBut;
	private ImageButton rightBut;
	private MyWebView webView;
	private TextView textTitle;
	
	private int jifeiguize = R.drawable.jifeiguize;
	private int telphone = R.drawable.telphone;
	private HttpClient httpClient = new HttpClient();
	private Context context;

	public DiffBannerBrowser(Context context) {
		super(context);
		setBrowserBanner();
		this.context = context;
	}

	public DiffBannerBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBrowserBanner();
		this.context = context;
	}

	public DiffBannerBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBrowserBanner();
		this.context = context;
	}
	
	@Override
	public void initBanner(ImageButton leftBut, TextView title,
			ImageButton rightBut) {
		// Runs from the CustomWebView constructor, before this class's field initializers; only
		// fields without initializers keep what is assigned here. The constructors set the default
		// banner once the listener fields exist.
		super.initBanner(leftBut, title, rightBut);
		this.leftBut = leftBut;
		this.textTitle = title;
		this.rightBut = rightBut;
	}
	
	@Override
	public void setWebView(MyWebView webView) {
		super.setWebView(webView);
		this.webView = webView;
	}
	
	/**
	 * Restores the default banner; call it again after setDiffBanner to switch back.
	 */
	public void setBrowserBanner(){
		leftBut.setOnClickListener(backOnclick);
		leftBut.setImageResource(R.drawable.but_back);
		rightBut.setOnClickListener(homeOnclick);
		rightBut.setImageResource(R.drawable.icon_web_home);
	}
	
	public void setDiffBanner(){
		leftBut.setOnClickListener(jifeiguizeOnclick);
		leftBut.setImageResource(jifeiguize);
		rightBut.setOnClickListener(telphoneOnclick);
		rightBut.setImageResource(telphone);

	}
	
	OnClickListener backOnclick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// RETURN_LAST_BUT is the tag CommonBrowser sets on flow pages. There the click
			// reloads the start address with fresh history instead of stepping back.
			int tag = (int)v.getTag();
			if (tag == RETURN_LAST_BUT) {
				webView.clearHistory();
				webView.loadUrl(URL);
			}else {
				if (webView.canGoBack()) {
					LogUtil.showLog(webView.getUrl());
					webView.goBack();
				}
			}
		}
	};
	
	OnClickListener homeOnclick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Returns to the address last passed to loadURL with an empty back stack.
			webView.clearHistory();
			webView.loadUrl(URL);
		}
	};
	
	OnClickListener jifeiguizeOnclick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,CommonWebActivity.class);
			// Opens the rental rules page in a separate CommonWebActivity.
			String url=httpClient.getWebMd5("car/rentcar/rentRule.html");	
			intent.putExtra("URL",url);
			context.startActivity(intent);
		}
	};
	
	OnClickListener telphoneOnclick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The call starts only after the user confirms in the dialog.
			// ACTION_CALL dials directly and needs the CALL_PHONE permission.
			OnClickListener clickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyAlertDialog.getInstance().dismissDialog();
					Intent myIntentDial = new Intent(Intent.ACTION_CALL,
							 Uri.parse("tel:"+context.getResources().getString(R.string.tel_phone)));
					context.startActivity(myIntentDial);   
				}
			};
			MyAlertDialog.getInstance().showDialog(clickListener,context, "12345678901", "呼叫");
		}
	};
}
