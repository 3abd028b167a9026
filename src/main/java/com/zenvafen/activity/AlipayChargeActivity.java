/*
 * Lets the user pick a top-up amount from six preset radio buttons split across two groups, or
 * type one, choose one of two payment channels, and submit it to PayPresenter, which reports back
 * through paySuccuss or payfail. mMoney holds the amount in whole units, and preset checks, text
 * edits and focus changes all rewrite it together with the amount label. init shows the available
 * balance as balance plus gift balance minus frozen balance. Two buttons open the withdrawal and
 * budget pages in CommonWebActivity.
 */
package com.zenvafen.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.presenter.PayPresenter;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.PayView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;

/**
 * 充值界面
 * @ClassName: AlipayChargeActivity 
 * @Description: 支付宝充值界面
 *
 */
@SuppressLint({ "ValidFragment", "SetJavaScriptEnabled", "HandlerLeak" })
@TargetApi(9)
public class AlipayChargeActivity extends MyBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
View.OnFocusChangeListener, TextWatcher, View.OnTouchListener, PayView, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "AlipayChargeActivity";
	private static final String PAY_ALIPAY = "0";					//支付方式为支付宝
	private static final String PAY_WEIXIN = "1";					//支付方式为微信
	private Context context;
	@ViewInject(R.id.rg_choose_first) private RadioGroup mChooseMoneyFirst;		//充值金额选择一行
	@ViewInject(R.id.rg_choose_second) private RadioGroup mChooseMonySecond;	//充值金额选择二行
	@ViewInject(R.id.et_charge_money) private EditText mChargeMoney;			//充值金额输入框
	@ViewInject(R.id.ll_alipay) private LinearLayout mAlipay;		//支付宝支付布局
	@ViewInject(R.id.ll_weixin) private LinearLayout mWeixin;		//微信支付布局
	@ViewInject(R.id.cb_alipay) private CheckBox mCheckAlipay;		//支付宝选择按钮
	@ViewInject(R.id.cb_weixin) private CheckBox mCheckWeixin;		//微信选择按钮
	@ViewInject(R.id.but_budget_detail)	private Button butBudgetDetail;
	private Button mSubmit;											//提交按钮
	private ImageButton but_back;									//返回按钮
	// Starts at 30 to match rb_first, which init checks. A value of 0 means no amount and makes
	// submit show a prompt instead of paying.
	private int mMoney = 30;										//充值金额
	private TextView text_title;									//标题
	private int energonNum = 1;										//能量块数量
	@ViewInject(R.id.imageview_withdraw) private ImageView imageViewWithdraw;
	// Time of the last accepted click; onClick drops any click that comes within 800 ms of it.
	private long mLastTime = 0;										//系统上一次点击按钮的时间
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	// Only ever assigned PAY_ALIPAY or PAY_WEIXIN, so the reference comparison in chargeEnergy
	// matches the constant.
	private String mPayType = PAY_ALIPAY;							//支付方式（支付宝PAY_ALIPAY；微信PAY_WEIXIN）
	private String mCode;
	@ViewInject(R.id.tv_pay_for_money) private TextView text_amount;//支付的时候显示多少钱
	private double chargeAmount;
	private HttpClient httpClient = new HttpClient();
	private PayPresenter mPayPresenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_alipay_charge_layout);
		//将该类中的控件初始化
		ViewUtils.inject(this);
		mPayPresenter = new PayPresenter(this, this);
		init();
	}

	private void init() {
		but_back = (ImageButton) findViewById(R.id.but_back);
		mSubmit = (Button) findViewById(R.id.bt_alipay_submit);
		text_title = (TextView) findViewById(R.id.text_title);
		imageViewWithdraw.setOnClickListener(this);// 现金提现的点击事件
		mChooseMoneyFirst.setOnCheckedChangeListener(this);
		// Each button also gets the CompoundButton listener, which sets mMoney; the group listener
		// only clears the other group.
		for (int i = 0; i < mChooseMoneyFirst.getChildCount(); i++) {
			RadioButton childAt = (RadioButton) mChooseMoneyFirst.getChildAt(i);
			childAt.setOnCheckedChangeListener(this);
		}
		mChooseMonySecond.setOnCheckedChangeListener(this);
		for (int i = 0; i < mChooseMonySecond.getChildCount(); i++) {
			RadioButton childAt = (RadioButton) mChooseMonySecond.getChildAt(i);
			childAt.setOnCheckedChangeListener(this);
		}
		text_title.setText("能量块充值");
		
		// A touch on either group clears the edit box focus, and onFocusChange then empties the
		// box before the tapped preset writes its amount.
		mChooseMoneyFirst.setOnTouchListener(this);
		mChooseMonySecond.setOnTouchListener(this);
		mChargeMoney.setOnFocusChangeListener(this);
		// Set before the watcher is added, so this initial text does not go through
		// afterTextChanged.
		mChargeMoney.setText(mMoney + "");
		text_amount.setText(mMoney + "");
		mChargeMoney.addTextChangedListener(this);
		but_back.setOnClickListener(this);
		mAlipay.setOnClickListener(this);
		mWeixin.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		butBudgetDetail.setOnClickListener(this);
		// The watcher is attached by now, so this check runs through onCheckedChanged and
		// afterTextChanged, leaving mMoney 30 and the label "30.00".
		mChooseMoneyFirst.check(R.id.rb_first);
		// Example: balance 100, gift 20, frozen 5 gives 115.00, and doubleValue makes the text
		// "115.0".
		BigDecimal balanceB = new BigDecimal(UserInfoEntity.getInstance().getBalance());
		BigDecimal givebalanceB = new BigDecimal(UserInfoEntity.getInstance().getGiveBalance());
		BigDecimal freezeBalanceB = new BigDecimal(UserInfoEntity.getInstance().getFreezeBalance());
		/**用户余额*/
		availableBalanceValue.setText(String.valueOf(balanceB.add(givebalanceB).subtract(freezeBalanceB).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));
		/**冻结金额 freezeBalance*/
		freezeBalance.setText(String.valueOf(UserInfoEntity.getInstance().getFreezeBalance()));
	}
	@ViewInject (R.id.available_balance_value)
	private TextView availableBalanceValue; // 可用余额
	@ViewInject (R.id.amount_frozen_value)
	private TextView freezeBalance;         // 冻结金额
//	=============================================================================点击事件=====================================================================
	
	@Override
	public void onClick(View v) {
		// mLastTime moves only when a click is accepted, so a burst of quick taps counts once.
		if (System.currentTimeMillis() - mLastTime >= 800) {
			mLastTime = System.currentTimeMillis();
		} else {
			return;
		}
		switch (v.getId()) {
		case R.id.but_back:
			finish();
			break;
		case R.id.but_budget_detail:
			/**
			 * 跳转到预算信息界面
			 */
			Intent intent = new Intent(this, CommonWebActivity.class);
			// The path is turned into a full address by getWebMd5 and passed under the "URL" key
			// that CommonWebActivity loads.
			String Url1 = httpClient.getWebMd5("car/rentcar/getBudgetDetail.html");
			intent.putExtra("URL", Url1);
			startActivity(intent);
			break;
		case R.id.imageview_withdraw:
			// 跳转到现金提现界面
			Intent intent1 = new Intent(this, CommonWebActivity.class);
			// 现金提现的URL
			String Url = httpClient.getWebMd5("car/rentcar/carryCash.html");
			intent1.putExtra("URL", Url);
			startActivity(intent1);
			break;
		case R.id.ll_alipay:
			mCheckAlipay.setChecked(true);
			mCheckWeixin.setChecked(false);
			mPayType = PAY_ALIPAY;
			break;
		case R.id.ll_weixin:
			mCheckAlipay.setChecked(false);
			mCheckWeixin.setChecked(true);
			mPayType = PAY_WEIXIN;
			break;
		case R.id.bt_alipay_submit:
			//点击确认充值按钮
			if (SystemUtil.checkOnclick()) {
				return;
			}
			// mMoney is 0 after the box was emptied or rejected; message 88 makes kelinHandler
			// show the enter-amount prompt.
			if (mMoney == 0) {
				kelinHandler.sendEmptyMessage(88);
				return;
			}
			chargeEnergy(mMoney);
			break;
		}
	}

	
	// Turns the int into a double through its decimal text, for example 50 becomes 50.0. A
	// positive amount goes to the presenter method for the chosen channel. Anything else shows the
	// bad-amount message, and any exception from the presenter call shows the server-busy message.
	private void chargeEnergy(final int money) {
		try {
			chargeAmount = Double.parseDouble(money + "");
		} catch (Exception e) {
			try {
				chargeAmount = 0d;
			} catch (Exception e1) {
				e1.printStackTrace();
				ExceptionUtil.showResultMessage("服务器开了会儿小差，请稍后……", this);
				return;
			}
		}

		try {
			if (chargeAmount > 0) {
				if (mPayType ==  PAY_ALIPAY) {
					mPayPresenter.apliPay(context, chargeAmount);
				} else {
					mPayPresenter.wexinPay(context, chargeAmount);
				}
			} else {
				chargeAmount = 0;
				ExceptionUtil.showResultMessage("金额输入有误，请重新输入", this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionUtil.showResultMessage("服务器开了会儿小差，请稍后……", this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sets RESULT_OK before finishing; the key still goes on to the base
		// class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	// Guard against re-entry: clearCheck on the other group calls onCheckedChanged again, and that
	// nested call is ignored while this is true.
	private boolean mChangeGroup = false;
	// What 2 finishes with RESULT_OK; what 88 prompts for an amount and is the one sent by
	// onClick.
	private Handler kelinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				setResult(RESULT_OK);
				finish();
				break;
			case 88:
				ExceptionUtil.showResultMessage("请输入充值金额", AlipayChargeActivity.this);
				break;
			}
		}

	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (!mChangeGroup) {
			mChangeGroup = true;
			mSubmit.setEnabled(true);
			if (group == mChooseMoneyFirst) {
				mChooseMonySecond.clearCheck();
			} else if (group == mChooseMonySecond) {
				mChooseMoneyFirst.clearCheck();
			}
			mChangeGroup = false;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_charge_money:
			// Gaining focus unchecks every preset. Submit is enabled only if the box already holds
			// text.
			if (hasFocus) {
				mChooseMoneyFirst.clearCheck();
				mChooseMonySecond.clearCheck();
				if (SystemUtil.isNull(mChargeMoney.getText().toString().trim())) {
					mSubmit.setEnabled(false);
				} else {
					mSubmit.setEnabled(true);
				}
			} else {
				// Losing focus empties the box, and afterTextChanged then sets mMoney to 0 and
				// disables submit. A preset tap restores the amount afterwards.
				mChargeMoney.setText("");
				text_amount.setText("");
			}
			break;
		default:
			break;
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
		// Empty text resets mMoney to 0. Otherwise the value is accepted only below 10001: "10000"
		// gives mMoney 10000 and "10000.00", while "10001" or a non-integer such as "12.5" clears
		// the box. That clearing call runs this method again with empty text and leaves mMoney 0.
		if (SystemUtil.isNull(mChargeMoney.getText().toString().trim())) {
			mSubmit.setEnabled(false);
			mMoney = 0;
			text_amount.setText("");
		} else {
			mSubmit.setEnabled(true);
			try {
				if (Integer.parseInt(mChargeMoney.getText().toString().trim()) < (1 + 10000)) {
					mMoney = Integer.parseInt(mChargeMoney.getText().toString().trim());
					text_amount.setText(mMoney + ".00");
				} else {
					ExceptionUtil.showResultMessage("您输入的金额已超出系统规定的最大上限，请重新输入", this);
					mChargeMoney.setText("");
					text_amount.setText("");
				}
			} catch (NumberFormatException ex) {
				ExceptionUtil.showResultMessage("输入有误，请重新输入", this);
				mChargeMoney.setText("");
				text_amount.setText("");
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mChargeMoney.clearFocus();
		}
		// Returning false lets the radio group still handle the touch and check the button.
		return false;
	}

//	支付回调
	@Override
	public void paySuccuss() {
		ExceptionUtil.showResultMessage("充值成功", this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void payfail(String result) {
		ExceptionUtil.showResultMessage(result, this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecks caused by clearCheck arrive with isChecked false and are ignored.
		if (isChecked) {
			// Focus is cleared first because losing focus empties the box; the preset amount is
			// written after that so it survives.
			mChargeMoney.clearFocus();
			switch (buttonView.getId()) {
			case R.id.rb_first:
				mMoney = 30;
				break;
			case R.id.rb_second:
				mMoney = 50;
				break;
			case R.id.rb_third:
				mMoney = 100;
				break;
			case R.id.rb_four:
				mMoney = 200;
				break;
			case R.id.rb_five:
				mMoney = 300;
				break;
			case R.id.rb_six:
				mMoney = 500;
				break;
			// An unknown id keeps the previous mMoney.
			default:
				break;
			}
			// This text change runs afterTextChanged, which parses the same value back into
			// mMoney.
			mChargeMoney.setText(mMoney + "");
			text_amount.setText(mMoney + ".00");
		}
	}
}
