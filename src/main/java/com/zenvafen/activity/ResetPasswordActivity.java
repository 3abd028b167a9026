/*
 * Runs the first step of password reset: the user enters a phone number, requests an SMS code and
 * types it, and the code is checked by the server before the new-password screen opens.
 * UserCenterPresenter sends the code and answers through this activity's RegisterListener methods,
 * where sendMsgCodeSuccess starts the same one-second countdown on mHandler as registration. The
 * next step uses a separate anonymous listener that starts ResetPasswordSubActivity for
 * RESET_PWD_SUCCESS, and a RESULT_OK reply closes this screen too.
 */
package com.zenvafen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvafen.presenter.UserCenterPresenter;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.RegisterListener;

/**
 * @Description: 重置密码
 */
public class ResetPasswordActivity extends MyBaseActivity implements
		View.OnClickListener, RegisterListener, TextWatcher {
	// 控件
	// 标题
	private TextView text_title;
	// 返回按钮
	private ImageButton but_back;
	// 发送验证码
	private Button but_get_check_code;
	// 下一步操作的按钮
	private Button but_next;
	// 手机号码
	private EditText edit_user_phone;
	// 验证码
	private EditText edit_check_code;
	// 上下文
	private Context context;
	// 传值定义
	/** 手机号码 */
	private String phone;
	/** 验证码 */
	private String checkingCode;
	// 计时器定义
	/** 倒计时 */
	private int sendCodeTime = 60;
	/**
	 * Request code that ties the sub-screen's result to onActivityResult.
	 */
	private final int RESET_PWD_SUCCESS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_layout);
		context = this;
		initUI();
	}

	@Override
	protected void onDestroy() {
		// 停止计时器
		mHandler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * @Title: initUI
	 * @Description: 初始化布局
	 */
	public void initUI() {
		text_title = (TextView) findViewById(R.id.text_title);
		// 返回按钮
		but_back = (ImageButton) findViewById(R.id.but_back);
		// 获取验证码的按钮
		but_get_check_code = (Button) findViewById(R.id.but_get_check_code);
		// 下一步 操作的按钮
		but_next = (Button) findViewById(R.id.but_next);
		// Next stays disabled until the watcher sees both the phone and code fields non-empty
		// after trimming.
		but_next.setEnabled(false);
		// 手机号码的文本框
		edit_user_phone = (EditText) findViewById(R.id.edit_user_phone);
		// 验证码文本框
		edit_check_code = (EditText) findViewById(R.id.edit_check_code);
		edit_user_phone.addTextChangedListener(this);
		edit_check_code.addTextChangedListener(this);
		// 设置点击事件
		but_next.setOnClickListener(this);
		// 返回按钮的点击事件
		but_back.setOnClickListener(this);
		// 获取验证码按钮的点击事件
		but_get_check_code.setOnClickListener(this);
		// 设置title值
		text_title.setText("忘记密码");
	}

	// 上一个点击的时间
	private long mLastTime = 0;

	/**
	 * Clicks within 800 ms of the last accepted click are dropped without updating mLastTime; e.g.
	 * accepted at 1000 ms, a click at 1500 ms is ignored and one at 1800 ms is handled. The gate
	 * covers every button, back included.
	 */
	public void onClick(View v) {
		// 防止快速点击
		if (System.currentTimeMillis() - mLastTime < 800) {
			return;
		}
		mLastTime = System.currentTimeMillis();
		switch (v.getId()) {

		// 返回按钮
		case R.id.but_back:
			// 结束界面
			finish();
			break;

		// 获取验证码
		case R.id.but_get_check_code:
			// Same guard as registration: it passes only when no countdown is running, since ticks
			// keep sendCodeTime below 60.
			if (sendCodeTime >= 60) {
				// 首先获取手机号码
				phone = edit_user_phone.getText().toString();
				// 然后按计时器增加
				// 启动网络连接
				UserCenterPresenter.resetPwdSendMsgCode(this, context, phone);

			}
			break;

		// 如果验证码输入正确则跳转到下一个页面
		case R.id.but_next:
			// 得到手机号码
			phone = edit_user_phone.getText().toString();
			// 得到验证码
			checkingCode = edit_check_code.getText().toString();
			// 首先做合法性检查
			// 检查里面的内容是否为空
			if (SystemUtil.isNull(phone)) {
				// 空则提示
				infoNoAll();
			} else if (SystemUtil.isNull(checkingCode)) {
				ExceptionUtil.showResultMessage("请输入验证码", context);
			} else {
				// 如果信息不为空并且正确
				// 进行验证码检查
				RegisterListener resetPwdValidCodeListener = new RegisterListener() {

					// Only the success and error callbacks of this listener act; success means the
					// server accepted the code, and the phone and code read above go to the next
					// screen.
					@Override
					public void sendMsgCodeSuccess(String result) {
						// 验证码校验成功则跳转到下一个页面
						Intent resetIntent = new Intent(context,
								ResetPasswordSubActivity.class);
						resetIntent.putExtra("phone", phone);
						resetIntent.putExtra("checkingCode", checkingCode);
						// 若该界面已存在则将其移到前台
						resetIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						// REORDER_TO_FRONT brings an existing ResetPasswordSubActivity forward
						// instead of stacking another; its result returns under RESET_PWD_SUCCESS.
						startActivityForResult(resetIntent, RESET_PWD_SUCCESS);

					}

					@Override
					public void sendMsgCodeError(String result) {
						ExceptionUtil.showResultMessage(result, context, null,
								null);

					}

					@Override
					public void registerError(String result) {

					}

					@Override
					public void phoneFormatError() {

					}

					@Override
					public void onSuccess(String result) {

					}

					@Override
					public void onError(String result) {
						ExceptionUtil.showResultMessage(result, context, null,
								null);
					}

					@Override
					public void infoNoAll() {

					}
				};
				// 校验验证码
				checkingCode = edit_check_code.getText().toString();
				// The anonymous listener, not this activity, receives the verification result, so
				// the activity's own sendMsgCodeSuccess serves only the countdown.
				UserCenterPresenter.opinionValidCode(
						resetPwdValidCodeListener, context, phone,
						checkingCode);
			}
			break;
		default:
			break;
		}
	}

	// 重置密码和登陆界面监听事件
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the sub-screen means the password was reset, so this step closes as well;
		// backing out of the sub-screen leaves this screen open.
		if (requestCode == RESET_PWD_SUCCESS && resultCode == RESULT_OK) {
			finish();
		}
	};

	// 未全输入
	public void infoNoAll() {
		ExceptionUtil.showResultMessage("请输入手机号", context);
	}

	// 注册失败
	public void registerError(String result) {
	}

	// 手机号码格式错误
	public void phoneFormatError() {
		ExceptionUtil.showResultMessage("对不起，您输入的号码格式不正确", context);
		// 设置该按钮可用
		but_get_check_code.setEnabled(true);
	}

	// 发送验证码的成功事件
	public void sendMsgCodeSuccess(String result) {
		// 启动handler
		mHandler.sendEmptyMessage(1);
	}

	// 发送失败
	public void sendMsgCodeError(String result) {
		ExceptionUtil.showResultMessage(result, context, null);
	}

	// 监控文本缓冲器输入情况
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// 监控文本缓冲器输入情况
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// 监控文本缓冲器输入情况
	@Override
	public void afterTextChanged(Editable s) {
		// Both fields are watched, so editing either re-evaluates the button; whitespace-only
		// input counts as empty after trim.
		if (!SystemUtil.isNull(edit_check_code.getText().toString().trim())
				&& !SystemUtil.isNull(edit_user_phone.getText().toString()
						.trim())) {
			but_next.setEnabled(true);
		} else {
			but_next.setEnabled(false);
		}

	}

	@Override
	public void onSuccess(String result) {
		
	}

	@Override
	public void onError(String result) {
		ExceptionUtil.showResultMessage(result, context, null);
	}

	// 刷新UI
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新计时器
			case 1:
				// Same countdown as registration: labels run from 60 to 0, then at -1 the button
				// is relabeled and re-enabled and sendCodeTime returns to 60.
				if (sendCodeTime < 0) {
					// 判断当前为发送还是重新发送
					mHandler.removeMessages(1);
					sendCodeTime = 60;
					but_get_check_code.setText("重新发送");
					// 设置该按钮可用
					but_get_check_code.setEnabled(true);
				} else {
					but_get_check_code.setEnabled(false);
					but_get_check_code.setText(sendCodeTime + "");
					sendCodeTime--;
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		}
	};
}
