/*
 * A Dialog built with the CustomDialog style and the progress_dialog layout, which a touch outside
 * it does not cancel.
 */
package com.zenvafen.view;

import android.app.Dialog;
import android.content.Context;

import com.zenvafen.activity.R;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
	}
}
