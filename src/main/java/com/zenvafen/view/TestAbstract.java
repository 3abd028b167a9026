/*
 * Abstract FrameLayout base whose subclasses must supply initUI and loadURL and handle clicks as
 * the View.OnClickListener it implements. Its three constructors only pass through to FrameLayout,
 * so nothing here calls the abstract methods.
 */
package com.zenvafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class TestAbstract extends FrameLayout implements View.OnClickListener {

	public TestAbstract(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TestAbstract(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TestAbstract(Context context) {
		super(context);

	}

	/**
	 * 初始化UI
	 */
	public abstract void initUI();

	/**
	 * 加载URL
	 */
	public abstract void loadURL();

}
