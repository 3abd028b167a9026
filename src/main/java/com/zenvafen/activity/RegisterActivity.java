/*
 * Runs the sign-up screen: the user enters a phone number, a password and an SMS code, accepts the
 * protocol, and the values go to UserCenterPresenter, which answers through the RegisterListener
 * callbacks implemented here. A code request also goes through the presenter, and
 * sendMsgCodeSuccess then starts a one-second countdown on mHandler that locks the code button and
 * shares sendCodeTime with onClick. The register button follows the code field and the protocol
 * box. On success the screen closes with RESULT_OK and opens LoginActivity. It also opens the
 * protocol web page and a dial dialog.
 */
package com.zenvafen.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.presenter.UserCenterPresenter;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.view.MyAlertDialog;
import com.zenvafen.viewinterface.RegisterListener;

public class RegisterActivity extends MyBaseActivity implements View.OnClickListener,
		RegisterListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
	// 控件
	// 标题
	private TextView text_title;
	// 返回按钮
	private ImageButton but_back;
	// 获取验证码
	private Button but_get_check_code;
	// 注册按钮事件
	private Button but_register;
	// 设置手机
	private EditText edit_user_phone;
	// 设置密码的文本框
	private EditText edit_user_pwd;
	// 验证码输入框
	private EditText edit_check_code;
	// 密码是否显示
	private CheckBox mPasswordIsShow;
	
	/**
	 * Protocol consent box; it starts ticked and, together with the code field, decides whether
	 * register is enabled.
	 */
	private CheckBox checkbox_protocol;
	
	// 下载协议
	private TextView tv_protocol;
	private TextView tvTelphone;
	// 上下文
	private Context context;
	// 用户手机和密码和验证码
	private String phone, pwd, code;
	/**
	 * Instance used for register; the code request goes through a static presenter method instead.
	 */
	private UserCenterPresenter userCenterPresenter;
	// mac地址和ip地址
	private String IPaddress = "", MACaddress = "";
	// httpClient的MD5加密
	private HttpClient httpClient = new HttpClient<String>();

	// 计时器的值
	private int sendCodeTime = 60;

	/**
	 * context and the presenter are set before initUI, so every listener installed there finds
	 * them ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		context = this;
		userCenterPresenter = new UserCenterPresenter();
		initUI();
	}

	/**
	 * Pending countdown ticks are removed first so no delayed message updates the buttons of a
	 * destroyed screen.
	 */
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
		// 标题
		text_title = (TextView) findViewById(R.id.text_title);
		// 返回按钮
		but_back = (ImageButton) findViewById(R.id.but_back);
		// 手机号文本框
		edit_user_phone = (EditText) findViewById(R.id.edit_user_phone);
		// 密码文本框
		edit_user_pwd = (EditText) findViewById(R.id.edit_user_pwd);
		// 获取验证码文本框
		edit_check_code = (EditText) findViewById(R.id.edit_check_code);
		// 获取验证码按钮
		but_get_check_code = (Button) findViewById(R.id.but_get_check_code);
		// 注册按钮
		but_register = (Button) findViewById(R.id.but_register);
		// 密码是否显示
		mPasswordIsShow = (CheckBox) findViewById(R.id.cb_password_show);
		tvTelphone = (TextView)findViewById(R.id.tv_telphoning);
		tvTelphone.setOnClickListener(this);
		// 设置点击是否选中
		mPasswordIsShow.setOnCheckedChangeListener(this);
		// Register starts disabled; only the code watcher and the protocol box listener below can
		// turn it on.
		but_register.setEnabled(false);
		// 设置它们的监听事件
		but_back.setOnClickListener(this);
		// 获取验证码按钮的监听事件
		but_get_check_code.setOnClickListener(this);
		// 注册按钮的监听事件
		but_register.setOnClickListener(this);
		// 验证码输入框的监听事件
		edit_check_code.addTextChangedListener(this);
		// 设置标题的值
		text_title.setText("注册");
		
		tv_protocol  =  (TextView) findViewById(R.id.tv_protocol);
		tv_protocol.setOnClickListener(this);
		
		checkbox_protocol = (CheckBox) findViewById(R.id.checkbox_protocol);
		checkbox_protocol.setChecked(true);
		// Ticking reads all three fields and enables register only if SystemUtil.isNull rejects
		// none of them; unticking always disables it. Example: phone and password filled but code
		// empty, so ticking leaves the button off.
		checkbox_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// setChecked with the state the box already has does not fire the listener
					// again, so this does not recurse.
					checkbox_protocol.setChecked(true);
					phone = edit_user_phone.getText().toString();
					pwd = edit_user_pwd.getText().toString().trim();
					code = edit_check_code.getText().toString();
					
					if (!SystemUtil.isNull(phone) && !SystemUtil.isNull(pwd) && !SystemUtil.isNull(code)) {
						but_register.setEnabled(true);
					}
				}else{
					checkbox_protocol.setChecked(false);
					but_register.setEnabled(false);
				}
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮的事件
		case R.id.but_back:
			finish();
			break;
		// 获取验证码的逻辑
		case R.id.but_get_check_code:
			// sendCodeTime is 60 only while no countdown runs: the first tick lowers it to 59 and
			// the reset branch restores 60, so clicks during the countdown do nothing.
			if (sendCodeTime >= 60) {
				// 首先获取手机号码
				phone = edit_user_phone.getText().toString();
				// 然后按计时器增加
				// 启动网络连接
				UserCenterPresenter.sendMsgCode(this, context, phone);
			}
			break;
		// 注册按钮的点击事件
		case R.id.but_register:
			// 先获取值
			phone = edit_user_phone.getText().toString();
			// Only the password is trimmed; phone and code are passed as typed.
			pwd = edit_user_pwd.getText().toString().trim();
			code = edit_check_code.getText().toString();
			// 获取mac地址
			MACaddress = SystemUtil.getLocalMacAddress(context);
			// 对密码进行判断
			if (checkPassword(pwd)) {
				// 调用注册的方法
				userCenterPresenter.register(this, context, phone, pwd, code,
						MACaddress);
			}

			break;

		// 下载协议	
		case R.id.tv_protocol:
			
			Intent intentBudget = new Intent(this, CommonWebActivity.class);
			// The page address is built by httpClient.getWebMd5 from the protocol path and handed
			// to CommonWebActivity under the extra key URL.
			String UrlBudget = httpClient.getWebMd5("wx/service/protocol");
			intentBudget.putExtra("URL", UrlBudget);
			startActivity(intentBudget);
			break;

		// 电话联系	
		case R.id.tv_telphoning:
			
			// The call starts only when the dialog's confirm button runs this listener, which
			// closes the dialog first and then fires ACTION_CALL with a tel: URI.
			View.OnClickListener onClickListener = new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					MyAlertDialog.getInstance().dismissDialog();
					String telPhoneNum = "13000000000";
					Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telPhoneNum));  
					startActivity(myIntentDial); 
				}
			};
			MyAlertDialog.getInstance().showDialog(onClickListener, this, "13000000000", "呼叫");
			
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
		// 成功说明注册成功，直接结束页面跳到输入page
		setResult(RESULT_OK);
		// finish only marks the activity for closing, so the LoginActivity start below still runs;
		// RESULT_OK reaches the caller if this screen was started for a result.
		finish();
		// 登录界面
		Intent loginIntent = new Intent(context, LoginActivity.class);
		startActivity(loginIntent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvafen.viewinterface.RegisterListener#onError(java.lang.String)
	 */
	@Override
	public void onError(String result) {
		ExceptionUtil.showResultMessage(result, context, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenvafen.viewinterface.RegisterListener#infoNoAll()
	 */
	@Override
	public void infoNoAll() {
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
		ExceptionUtil.showResultMessage("对不起，您输入的号码格式不正确", context);
	}

	// 验证码发送成功后开始倒计时，倒计时期间按钮不可点击
	@Override
	public void sendMsgCodeSuccess(String result) {
		// 发送消息
		mHandler.sendEmptyMessage(1);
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
		ExceptionUtil.showResultMessage(result, context, null);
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
		// 判断验证码是否为空
		if (!SystemUtil.isNull(edit_check_code.getText().toString().trim())) {
			// 判断的是checkbox
			if (checkbox_protocol.isChecked()) {
				// Reached when the code is non-empty, and the button then follows the protocol
				// box. Only edits to the code field trigger this method, so phone and password
				// contents do not change the button here; password length is checked on click by
				// checkPassword.
				but_register.setEnabled(true);
			}else{
				but_register.setEnabled(false);
			}
		} else {
			but_register.setEnabled(false);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
	 * (android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The visible-password variation shows the characters while keeping text input; the
			// else branch masks them again.
			edit_user_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			edit_user_pwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// setInputType can reset the cursor, so it is moved back to the end of the current text.
		edit_user_pwd.setSelection(edit_user_pwd.getText().length());
	}

	// 刷新UI
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新计时器
			case 1:
				// Trace from 60: ticks show 60, 59, down to 0, each lowering the counter; the tick
				// after 0 sees -1, so the button stays locked about 61 seconds, then is relabeled,
				// re-enabled and sendCodeTime returns to 60.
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
					// Each tick schedules the next one, so the countdown keeps running until the
					// -1 branch or onDestroy removes pending messages.
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			}
		}
	};

	@Override
	public boolean checkPassword(String password) {
		// Accepts lengths 6 to 16 inclusive; an empty value and an out-of-range one get the same
		// password_alert message. Example: a 5-character password returns false and shows the
		// alert, a 16-character one returns true.
		boolean pass = false;
		// 判断密码是否为空
		if (!SystemUtil.isNull(password)) {
			// 判断密码长度
			if (password.length() >= 6 && password.length() <= 16) {
				pass = true;
			} else {
				// 密码应该为6-16位
				ExceptionUtil.showResultMessage(getResources().getString(
						R.string.password_alert), this);
			}
		} else {
			// 提示密码框为空
			ExceptionUtil.showResultMessage(getResources().getString(
					R.string.password_alert), this);
		}
		return pass;

	}

}
