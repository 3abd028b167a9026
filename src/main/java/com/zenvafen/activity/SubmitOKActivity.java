/*
 * Shows a submission-confirmation screen whose back button and hardware back key both return to
 * MainActivity.
 */
package com.zenvafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SubmitOKActivity extends MyBaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.but_back)
	private ImageButton butBack;
	@ViewInject(R.id.text_title)
	private TextView textTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);
		// xUtils fills the @ViewInject fields from the layout, so it must run after setContentView
		// and before initUI uses them.
		ViewUtils.inject(this);
		initUI();
	}

	public void initUI() {
		textTitle.setText("提交成功");
		butBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_back:
			finish();
			toMainUI();
			break;

		default:
			break;
		}
	}

	// 返回主界面
	private void toMainUI() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and closes the
		// screens above it rather than creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Only the first key-down of a press navigates; super then handles the key as usual.
			toMainUI();
		}
		return super.onKeyDown(keyCode, event);
	}


}
