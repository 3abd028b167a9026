/*
 * Base activity for the app's screens; it holds a shared password check that also shows the
 * password_alert message itself when it fails.
 */
package com.zenvafen.activity;

import android.app.Activity;

import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;

/**
 * 界面基类
 */
public class MyBaseActivity extends Activity {

	/** 密码应为6-16位，不符合时提示password_alert */
	public boolean checkPassword(String password) {
		// Both bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail.
		if (!SystemUtil.isNull(password) && password.length() >= 6 && password.length() <= 16) {
			return true;
		}
		ExceptionUtil.showResultMessage(getResources().getString(R.string.password_alert), this);
		return false;
	}
}
