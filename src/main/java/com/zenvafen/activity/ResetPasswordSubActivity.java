/*
 * Runs the second step of password reset: it takes the phone and verified code from the launching
 * intent, collects a new password and submits all three through UserCenterPresenter.resetPassword,
 * which answers through the RegisterListener methods here. The submit button is enabled only while
 * the password field is non-blank, and checkPassword validates it again on click. On success it
 * returns RESULT_OK, which closes the previous reset step; an error with result code 3 is shown as
 * a wrong-code message.
 */
package com.zenvafen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvafen.presenter.UserCenterPresenter;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.RegisterListener;

public class ResetPasswordSubActivity extends MyBaseActivity implements
		View.OnClickListener, RegisterListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
	// 控件
	// 标题
	private TextView text_title;
	// 返回按钮
	private ImageButton but_back;
	// 提交按钮
	private Button but_submit;
	// 密码输入框
	private EditText edit_password;

	// 密码是否显示
	private CheckBox mPasswordIsShow;

	// 上下文
	private Context context;
	// 传值定义
	/** 手机号码 */
	private String phone;
	/** 验证码 */
	private String checkingCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_sub_layout);
		context = this;
		Intent intent = getIntent();
		// Both extras come from the verification step and are kept for the submit call, since this
		// screen asks only for the new password.
		phone = intent.getStringExtra("phone");
		checkingCode = intent.getStringExtra("checkingCode");
		initUI();
	}

	/**
	 * @Title: initUI
	 * @Description: 初始化布局
	 */
	public void initUI() {
		text_title = (TextView) findViewById(R.id.text_title);
		// 返回按钮
		but_back = (ImageButton) findViewById(R.id.but_back);
		// 提交按钮
		but_submit = (Button) findViewById(R.id.but_submit);
		// 密码输入框
		edit_password = (EditText) findViewById(R.id.edit_password);
		// 密码是否显示
		mPasswordIsShow = (CheckBox) findViewById(R.id.cb_password_show);
		// 设置点击是否选中
		mPasswordIsShow.setOnCheckedChangeListener(this);
		edit_password.addTextChangedListener(this);
		// 设置点击事件
		but_back.setOnClickListener(this);
		// 提交按钮的点击事件
		but_submit.setOnClickListener(this);
		// Submit starts disabled; afterTextChanged enables it once the password has non-whitespace
		// content.
		but_submit.setEnabled(false);
		// 设置title值
		text_title.setText("忘记密码");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.but_back:
			// 结束界面
			finish();
			break;
		case R.id.but_submit:
			// 首先判断当前输入框里面的内容
			String password = edit_password.getText().toString();
			// Only a password passing checkPassword is sent, and it is the raw text, not the
			// trimmed form the enable check looks at.
			if (checkPassword(password)) {
				UserCenterPresenter.resetPassword(this, context, phone,
						password, checkingCode);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenvafen.viewinterface.RegisterListener#onSuccess(java.lang.String)
	 */
	@Override
	public void onSuccess(String result) {
		// The message is shown before finishing, and setResult comes before finish so the caller's
		// onActivityResult receives RESULT_OK.
		ExceptionUtil.showResultMessage("重置成功，请牢记", context);
		// 结束界面，获取登录界面
		setResult(RESULT_OK);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvafen.viewinterface.RegisterListener#onError(java.lang.String)
	 */
	@Override
	public void onError(String result) {
		// 判断错误提示
		int resultCode = JsonAnalysis.getResultCode(result);
		// The result code is parsed from the response by JsonAnalysis; 3 gets a fixed wrong-code
		// text, and every other code shows the raw result through the three-argument overload.
		switch (resultCode) {
		// 验证码错误
		case 3:
			ExceptionUtil.showResultMessage("验证码错误", context);
			break;
		default:
			ExceptionUtil.showResultMessage(result, context, null);
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenvafen.viewinterface.RegisterListener#infoNoAll()
	 */
	@Override
	public void infoNoAll() {
		ExceptionUtil.showResultMessage("请输入验证码", context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvafen.viewinterface.RegisterListener#registerError(java.lang.String)
	 */
	@Override
	public void registerError(String result) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenvafen.viewinterface.RegisterListener#phoneFormatError()
	 */
	@Override
	public void phoneFormatError() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvafen.viewinterface.RegisterListener#sendMsgCodeSuccess(java.lang
	 * .String)
	 */
	@Override
	public void sendMsgCodeSuccess(String result) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvafen.viewinterface.RegisterListener#sendMsgCodeError(java.lang.String
	 * )
	 */
	@Override
	public void sendMsgCodeError(String result) {
		ExceptionUtil.showResultMessage(result, context, null, null);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
	 * int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed, so a password of only spaces keeps submit disabled.
		if (!SystemUtil.isNull(edit_password.getText().toString().trim())) {
			but_submit.setEnabled(true);
		}else {
			but_submit.setEnabled(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggles between visible and masked password input, then moves the cursor to the end
		// because setInputType can reset it.
		if (isChecked) {
			edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			edit_password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		edit_password.setSelection(edit_password.getText().length());
	}
}
