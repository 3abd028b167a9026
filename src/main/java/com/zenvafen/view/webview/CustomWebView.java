/*
 * Base frame that inflates abstract_web_layout and hands its two banner buttons and title to
 * initBanner and its MyWebView to setWebView. It then attaches the layout and a back-key handler.
 * Both abstract hooks run inside this constructor, before any subclass field initializer or
 * constructor body. Subclass fields declared with initializers therefore still hold default values
 * while the hooks run.
 */
package com.zenvafen.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvafen.activity.R;

public abstract class CustomWebView extends FrameLayout {
	private ImageButton leftBut;
	private ImageButton rightBut;
	private TextView textTitle;
	private View contentView;
	public MyWebView webView;

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public CustomWebView(Context context) {
		super(context);
		initUI(context);
	}

	private void initUI(Context context) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.abstract_web_layout, null);
		leftBut = (ImageButton) contentView.findViewById(R.id.left_but);
		rightBut = (ImageButton) contentView.findViewById(R.id.right_but);
		textTitle = (TextView) contentView.findViewById(R.id.text_title);
		// Called before the web view lookup, so initBanner cannot rely on setWebView having run.
		initBanner(leftBut, textTitle, rightBut);

		webView = (MyWebView) contentView.findViewById(R.id.webview);
		setWebView(webView);
		this.addView(contentView);
		
		this.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on key release gives one step back per press. A step back consumes
				// the event; otherwise it is left for other handlers.
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { 
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		
	}

	public abstract void initBanner(ImageButton leftBut, TextView title,
			ImageButton rightBut);
	
	public abstract void setWebView(MyWebView webView);

}
