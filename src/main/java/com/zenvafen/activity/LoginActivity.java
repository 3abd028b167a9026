/*
 * Collects an account and password, enables the login button only when both are non-empty, and
 * hands them to LoginPresenter, which answers through the LoginListener callbacks. On success it
 * saves the account plus user and device fields from UserInfoEntity and SystemEntity into the
 * "userinfo" preferences with an empty pwd. It then notifies GeneralObservable and returns
 * RESULT_OK. Register and reset-password screens are started with request code 3, and a RESULT_OK
 * from them also closes this screen with RESULT_OK.
 */
package com.zenvafen.activity;

import android.annotation.SuppressLint;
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

import com.zenvafen.common.GeneralObservable;
import com.zenvafen.entity.SystemEntity;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.presenter.LoginPresenter;
import com.zenvafen.util.SharedPreferenceUtil;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.view.MyProgressDialog;
import com.zenvafen.viewinterface.LoginListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 * @ClassName LoginActivity
 * @Description 登录页面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends MyBaseActivity implements View.OnClickListener, LoginListener, TextWatcher,
        CompoundButton.OnCheckedChangeListener {
    private Context myContext;

    private EditText edit_login_account, edit_login_pwd;             // 用户名、密码
    private Button but_login_sub;                                   // 登陆按钮
    private Button but_login_register;                              // 注册
    private ImageButton but_login_back;                             // 返回
    private TextView but_login_pwd_find;                            // 找回密码
    private CheckBox mPasswordIsShow;                               // 是否显示密码

    /**
     * Filled by getAccountPwd just before each login; saveAccPass later reads account from here.
     */
    private String account, pwd;
    private MyProgressDialog myProgressDialog;                      // 进度加载条
    /**
     * Time of the last accepted click; onClick ignores clicks within 800 ms of it.
     */
    private long mLastTime = 0;
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        myContext = this;
        loginPresenter = new LoginPresenter();
        init();
    }

    // 初始化
    private void init() {
        edit_login_account = (EditText) findViewById(R.id.edit_login_account);
        edit_login_pwd = (EditText) findViewById(R.id.edit_login_pwd);
        edit_login_account.addTextChangedListener(this);
        edit_login_pwd.addTextChangedListener(this);
        but_login_sub = (Button) findViewById(R.id.but_login_sub);
        // Stays disabled until afterTextChanged sees both fields non-empty.
        but_login_sub.setEnabled(false);
        but_login_register = (Button) findViewById(R.id.but_login_register);
        but_login_back = (ImageButton) findViewById(R.id.but_login_back);
        but_login_pwd_find = (TextView) findViewById(R.id.but_login_pwd_find);
        mPasswordIsShow = (CheckBox) findViewById(R.id.cb_password_show);
        mPasswordIsShow.setOnCheckedChangeListener(this);
        but_login_back.setOnClickListener(this);
        but_login_register.setOnClickListener(this);
        but_login_sub.setOnClickListener(this);
        but_login_pwd_find.setOnClickListener(this);
        // The watchers are already attached, so this prefill runs afterTextChanged; the button
        // stays disabled while the password box is empty.
        edit_login_account.setText(getLocalAccout());
    }

    // 获取本地存储的用户名
    private String getLocalAccout() {
        // Mode 0 is MODE_PRIVATE; the result is "" when saveAccPass has never stored an account.
        return getSharedPreferences("userinfo", 0).getString("account", "");
    }

    // 加入点击事件
    @Override
    public void onClick(View v) {

        // mLastTime moves only on accepted clicks, so rapid taps count once.
        if (System.currentTimeMillis() - mLastTime >= 800) {
            mLastTime = System.currentTimeMillis();
        } else {
            return;
        }
        switch (v.getId()) {
            case R.id.but_login_back:
                // No result is set here, so the caller gets the default RESULT_CANCELED unless one
                // was set earlier.
                super.finish();
                break;
            case R.id.but_login_register:
                Intent intentReg = new Intent(this, RegisterActivity.class);
                startActivityForResult(intentReg, 3);
                break;
            case R.id.but_login_sub:
                loginPost();
                break;
            case R.id.but_login_pwd_find:
                Intent intentFind = new Intent(this, ResetPasswordActivity.class);
                startActivityForResult(intentFind, 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either request code with RESULT_OK closes this screen with RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // 登陆
    private void loginPost() {
        // 取到输入的值后交给loginPresenter登录
        getAccountPwd();
        // A new dialog is made for each attempt; loginSucceed and onError dismiss it, and
        // loginError goes through onError.
        myProgressDialog = new MyProgressDialog(myContext);
        myProgressDialog.show();
        loginPresenter.login(account, pwd, myContext, this);
    }

    /**
     * 获取账号密码
     */
    private void getAccountPwd() {
        account = edit_login_account.getText().toString().trim();
        pwd = edit_login_pwd.getText().toString().trim();
    }

    /**
     * 登陆失败
     *
     * @param result
     */
    @Override
    public void loginError(String result) {
        // 登录失败时提示并清空密码
        this.onError(result);
        // Emptying the password runs afterTextChanged, which disables the login button again.
        edit_login_pwd.setText("");
    }

    /**
     * 登陆成功
     *
     * @param result
     */
    @Override
    public void loginSucceed(String result) {
        // Stored before the notifications below are sent.
        saveAccPass(result);
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
        // 账号改变
        GeneralObservable.getInstance().notifyChange(GeneralObservable.REFRESH_RENTCAR_WEB);
        GeneralObservable.getInstance().notifyChange(GeneralObservable.REFRESH_CHARGE_WEB);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 存储账号密码
     */
    public void saveAccPass(String result) {
        // 保存用户信息
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", account);
        // loginType is fixed at "4", and pwd is stored empty, so no password is saved.
        map.put("loginType", "4");
        map.put("pwd", "");
        map.put("balance", UserInfoEntity.getInstance().getBalance() + "");
        map.put("freezeBalance", UserInfoEntity.getInstance().getFreezeBalance() + "");
        map.put("giveBalance", UserInfoEntity.getInstance().getGiveBalance() + "");
        map.put("mobile", UserInfoEntity.getInstance().getMobile());
        map.put("nickname", UserInfoEntity.getInstance().getNickname());
        map.put("latitude", SystemEntity.getinstance().getLatitude());
        map.put("longitude", SystemEntity.getinstance().getLongitude());
        map.put("dToken", SystemEntity.getinstance().getPhoneToken());
        map.put("token", UserInfoEntity.getInstance().getToken());
        SharedPreferenceUtil.setSharedPreference(map, "userinfo");
    }

    /**
     * 账号密码为空
     */
    @Override
    public void accountOrPasswordIsNull() {
        ExceptionUtil.showResultMessage("账号或密码不能为空", myContext);
    }

    @Override
    public void onSuccess(String result) {

    }

    /**
     * 错误提示
     */
    @Override
    public void onError(String result) {
        ExceptionUtil.showResultMessage(result, myContext, null);
        // Null check because the dialog exists only after loginPost has run.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both trimmed values must pass SystemUtil.isNull as non-empty for the button to be
        // enabled.
        if (!SystemUtil.isNull(edit_login_account.getText().toString().trim())
                && !SystemUtil.isNull(edit_login_pwd.getText().toString().trim())) {
            but_login_sub.setEnabled(true);
        } else {
            but_login_sub.setEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            edit_login_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            edit_login_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Puts the cursor back at the end of the text after the input type change.
        edit_login_pwd.setSelection(edit_login_pwd.getText().length());
    }
}
