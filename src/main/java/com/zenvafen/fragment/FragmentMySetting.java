/*
 * Shows the user tab: the signed-in user's name, phone and balance, or a login prompt, plus rows
 * for profile, recharge, verification, record pages and sign-out. Each resume redraws from
 * UserInfoEntity and, when signed in, asks the presenter for the balance. Every row except
 * sign-out sends a logged-out user to LoginActivity. A signed-in user opens an activity or a web
 * page whose URL carries the token, timestamp and sign. The sign-out answer comes back through
 * RequestListener and redraws the view.
 */
package com.zenvafen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvafen.activity.AlipayChargeActivity;
import com.zenvafen.activity.CommonWebActivity;
import com.zenvafen.activity.LoginActivity;
import com.zenvafen.activity.MyInformationActivity;
import com.zenvafen.activity.OwnerAttestationActivity;
import com.zenvafen.activity.R;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.presenter.UserCenterPresenter;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.RequestListener;

/**
 * 我的
 */
public class FragmentMySetting extends Fragment implements View.OnClickListener, RequestListener {

	private View contentView;
	private TextView tvLogin, tvName, tvPhone, textMoney;
	private UserCenterPresenter userCenterPresenter = new UserCenterPresenter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.center_main_layout, container, false);
		tvLogin = (TextView) contentView.findViewById(R.id.tv_center_login);
		tvName = (TextView) contentView.findViewById(R.id.tv_center_name);
		tvPhone = (TextView) contentView.findViewById(R.id.tv_center_phone);
		textMoney = (TextView) contentView.findViewById(R.id.text_money);
		// All eight rows share this fragment as click listener. A new row needs its id both here
		// and in onClick.
		for (int id : new int[] { R.id.ll_my_info, R.id.ll_info_content, R.id.linear_renzhen, R.id.linear_recharge_record,
				R.id.linear_subscribe, R.id.linear_car_rental, R.id.linear_message, R.id.linear_sign_out }) {
			contentView.findViewById(id).setOnClickListener(this);
		}
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showUser();
		if (isLogin()) {
			// Skipped when logged out, since there is no account to ask about.
			userCenterPresenter.getBalance(getActivity());
		}
	}

	private boolean isLogin() {
		return UserInfoEntity.getInstance().isWheTherLoginSucceed();
	}

	/** 按登录状态显示用户名、手机号、余额，或登录入口 */
	private void showUser() {
		// Guards calls made before onCreateView has run, when the TextView fields are still null.
		if (contentView == null) {
			return;
		}
		UserInfoEntity user = UserInfoEntity.getInstance();
		boolean login = isLogin();
		tvLogin.setVisibility(login ? View.GONE : View.VISIBLE);
		tvName.setVisibility(login ? View.VISIBLE : View.GONE);
		tvPhone.setVisibility(login ? View.VISIBLE : View.GONE);
		contentView.findViewById(R.id.linear_sign_out).setVisibility(login ? View.VISIBLE : View.GONE);
		// Falls back to the nickname when the name is empty. For example, name "" and nickname
		// "Sam" shows "Sam".
		tvName.setText(SystemUtil.isNull(user.getName()) ? user.getNickname() : user.getName());
		tvPhone.setText(user.getMobile());
		// A logged-out view shows "0.0" even if UserInfoEntity still holds an older balance.
		textMoney.setText(login ? String.valueOf(user.getBalance()) : "0.0");
	}

	@Override
	public void onClick(View v) {
		// Handled before the login check. The row is only visible while logged in, as set in
		// showUser.
		if (v.getId() == R.id.linear_sign_out) {
			userCenterPresenter.userExit(this, getActivity());
			return;
		}
		// Every remaining row needs an account, so logged-out users go to the login screen
		// instead.
		if (!isLogin()) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		switch (v.getId()) {
		case R.id.ll_my_info:
			startActivity(new Intent(getActivity(), MyInformationActivity.class));
			break;
		case R.id.ll_info_content:
			startActivity(new Intent(getActivity(), AlipayChargeActivity.class));
			break;
		case R.id.linear_renzhen:
			startActivity(new Intent(getActivity(), OwnerAttestationActivity.class));
			break;
		case R.id.linear_recharge_record:
			openWeb("wx/charge/chargingRecord");
			break;
		case R.id.linear_subscribe:
			openWeb("wx/charge/reserveRecord");
			break;
		case R.id.linear_car_rental:
			openWeb("car/rentcar/rentRecord.html");
			break;
		case R.id.linear_message:
			openWeb("car/rentcar/getMessage.html");
			break;
		}
	}

	private void openWeb(String path) {
		Intent intent = new Intent(getActivity(), CommonWebActivity.class);
		// getWebMd5 adds the token, timestamp and MD5 sign to the path. A new HttpClient per page
		// keeps parameters from other requests out of the URL.
		intent.putExtra("URL", new HttpClient<String>().getWebMd5(path));
		startActivity(intent);
	}

	/** 退出登录成功 */
	@Override
	public void onSuccess(String result) {
		ExceptionUtil.showResultMessage(result, getActivity(), null);
		// Redraws from UserInfoEntity so the layout follows the login state after sign-out.
		showUser();
	}

	@Override
	public void onError(String result) {
		ExceptionUtil.showResultMessage(result, getActivity(), null);
	}
}
