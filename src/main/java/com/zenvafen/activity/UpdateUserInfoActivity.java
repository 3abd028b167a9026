/*
 * Edits one of the user's name, nickname or email, chosen by comparing the "title" extra with the
 * matching string resources. The edit box is prefilled from UserInfoEntity. Saving sends all three
 * values to UserCenterPresenter: the chosen one is replaced by the trimmed input and the other two
 * keep their stored values. The save result comes back through MyUserSettingListener.
 */
package com.zenvafen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.presenter.UserCenterPresenter;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.MyUserSettingListener;

/**
 * 修改姓名、昵称或邮箱中的一项（由extra "title"决定）
 */
public class UpdateUserInfoActivity extends MyBaseActivity implements View.OnClickListener, MyUserSettingListener {
	private String title;
	private EditText editUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_info);
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.text_title)).setText(title);
		editUpdate = (EditText) findViewById(R.id.edit_update);
		UserInfoEntity user = UserInfoEntity.getInstance();
		// Any title other than the name or nickname strings, including a missing one, prefills the
		// email.
		editUpdate.setText(isField(R.string.update_user_name) ? user.getName()
				: isField(R.string.update_nikename) ? user.getNickname() : user.getEmail());
		findViewById(R.id.but_back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	private boolean isField(int titleId) {
		// Compares the resource text with equals, so a null title matches none of the fields.
		return getResources().getString(titleId).equals(title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.but_back) {
			finish();
			return;
		}
		UserInfoEntity user = UserInfoEntity.getInstance();
		String value = editUpdate.getText().toString().trim();
		// All three fields go out together. For example, editing the nickname to "Bo" sends the
		// stored name, "Bo", the stored email and an empty head-image value.
		UserCenterPresenter.saveUserInfo(this, this,
				isField(R.string.update_user_name) ? value : user.getName(),
				isField(R.string.update_nikename) ? value : user.getNickname(),
				isField(R.string.update_email) ? value : user.getEmail(), "");
	}

	@Override
	public void emailError() {
		ExceptionUtil.showResultMessage(getResources().getString(R.string.email_error), this);
	}

	@Override
	public void initUserInfo() {
	}

	@Override
	public void onSuccess(String result) {
		ExceptionUtil.showResultMessage(result, this, null);
		// The screen closes only on success. onError leaves it open so the input can be corrected.
		finish();
	}

	@Override
	public void onError(String result) {
		ExceptionUtil.showResultMessage(result, this, null);
	}
}
