/*
 * Lets the user change the password. There are old and new password fields, each with a checkbox
 * that switches between plain and masked text, and a submit button enabled only while both fields
 * hold non-blank text. Submitting checks both strings with checkPassword and, if both pass, hands
 * them to a UserCenterPresenter instance with this activity as the RequestListener. On success the
 * message is shown and a message posted to mHandler closes the screen; on error only the message
 * is shown.
 */
package com.zenvafen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.zenvafen.presenter.UserCenterPresenter;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.RequestListener;

@SuppressLint({"ValidFragment","ShowToast"})
public class MyUserPwdUpdateActivity extends MyBaseActivity implements View.OnClickListener,
															TextWatcher,CompoundButton.OnCheckedChangeListener,RequestListener{

	private Context context;
	private EditText edit_user_upd_original_pwd;
	private EditText edit_user_upd_news_pwd;
	private EditText edit_user_upd_again_pwd;
	private UserCenterPresenter userCenterPresenter;
	private CheckBox mOldPasswordIsShow;
	private CheckBox mNewPasswordIsShow;
	private Button but_user_upd_pwd_sub;
	ImageButton but_user_pwd_upd_back;
	private int resultCode = -1;
	
	// Built with no explicit Looper, so it runs on the thread that created the activity, the main
	// thread; message 1 closes the screen and any other value is ignored.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
					finish();
					break;
				default :
					
					break;
			}
		};
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		userCenterPresenter = new UserCenterPresenter();
		setContentView(R.layout.activity_update_pwd);
		init();
	}

	private void init(){
		but_user_pwd_upd_back = (ImageButton) this.findViewById(R.id.but_user_pwd_upd_back);
		but_user_upd_pwd_sub = (Button) this.findViewById(R.id.but_user_upd_pwd_sub);
		edit_user_upd_original_pwd = (EditText) this.findViewById(R.id.edit_user_upd_original_pwd);
		edit_user_upd_news_pwd = (EditText) this.findViewById(R.id.edit_user_upd_news_pwd);
		mOldPasswordIsShow = (CheckBox) this.findViewById(R.id.cb_oldpassword_show);
		mNewPasswordIsShow = (CheckBox) this.findViewById(R.id.cb_newpassword_show);
		
		mOldPasswordIsShow.setOnCheckedChangeListener(this);
		mNewPasswordIsShow.setOnCheckedChangeListener(this);
		
		edit_user_upd_original_pwd.addTextChangedListener(this);
		edit_user_upd_news_pwd.addTextChangedListener(this);
		but_user_pwd_upd_back.setOnClickListener(this);
		but_user_upd_pwd_sub.setOnClickListener(this);
		// Stays disabled until afterTextChanged sees both fields non-blank.
		but_user_upd_pwd_sub.setEnabled(false);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.but_user_pwd_upd_back:
				finish();
				break;
			case R.id.but_user_upd_pwd_sub:
				// The values are sent untrimmed even though the enable check trims, so " ab " is
				// submitted with its spaces, while "   " keeps the button disabled.
				String pwd1 = edit_user_upd_original_pwd.getText().toString();
				String pwd2 = edit_user_upd_news_pwd.getText().toString();
				boolean pwd1Boolean = checkPassword(pwd1);
				boolean pwd2Boolean = checkPassword(pwd2);
				
				// If either check fails, the click does nothing further here.
				if (pwd1Boolean && pwd2Boolean){
					loadPost(pwd1,pwd2);
				}
				break;
			default:
				break;
		}
	}
	
	private void loadPost(String pwd1,String pwd2) {
		// Argument order is old password, new password, listener, context.
		userCenterPresenter.updatePwd(pwd1, pwd2, this, context);
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Both fields share this watcher, so each edit rechecks both; the button is enabled only
		// when SystemUtil.isNull is false for both trimmed texts.
		if(SystemUtil.isNull(edit_user_upd_original_pwd.getText().toString().trim()) || SystemUtil.isNull(edit_user_upd_news_pwd.getText().toString().trim())) {
			but_user_upd_pwd_sub.setEnabled(false);
		} else {
			but_user_upd_pwd_sub.setEnabled(true);
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_oldpassword_show:
			if(isChecked){
                // VISIBLE_PASSWORD shows the characters and PASSWORD masks them.
                edit_user_upd_original_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  
            }else{  
                edit_user_upd_original_pwd.setInputType(InputType.TYPE_CLASS_TEXT |   
                		InputType.TYPE_TEXT_VARIATION_PASSWORD);  
            }
			// After switching the input type, the cursor is put back at the end of the text.
			edit_user_upd_original_pwd.setSelection(edit_user_upd_original_pwd.getText().length());
			break;
		case R.id.cb_newpassword_show:
			if(isChecked){
                edit_user_upd_news_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  
            }else{  
                edit_user_upd_news_pwd.setInputType(InputType.TYPE_CLASS_TEXT |   
                		InputType.TYPE_TEXT_VARIATION_PASSWORD);  
            }
			edit_user_upd_news_pwd.setSelection(edit_user_upd_news_pwd.getText().length());
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String result) {
		ExceptionUtil.showResultMessage(result, this, null);
		// Closing goes through message 1 on mHandler, so finish runs in a later step of the main
		// thread's queue.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onError(String result) {
		ExceptionUtil.showResultMessage(result, this, null);
		
	}
}
