/*
 * Two app-wide calls: asking for server time, whose answer JsonAnalysis.refreshTime turns into the
 * clock offset, and restoring the saved user from the USER_INFO preferences into UserInfoEntity.
 */
package com.zenvafen.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvafen.common.MyApplication;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.httpconnection.HttpRequestCallBack;
import com.zenvafen.util.SharedPreferenceUtil;

public class CommonModel {

	/** 取服务器时间 */
	public void checkTime(HttpRequestCallBack<String> callBack) {
		new HttpClient<String>().send("api/common/checkTime", callBack);
	}

	/** 把本地保存的用户信息放回UserInfoEntity */
	public void getUserData() {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(SharedPreferenceUtil.USER_INFO, Context.MODE_PRIVATE);
		UserInfoEntity user = UserInfoEntity.getInstance();
		// A missing token stays null, so HttpClient adds no token to later requests.
		user.setToken(sp.getString("token", null));
		user.setMobile(sp.getString("mobile", ""));
		user.setNickname(sp.getString("nickname", null));
		// Balances are stored as strings. A missing key gives 0, but stored non-numeric text makes
		// parseDouble throw NumberFormatException.
		user.setBalance(Double.parseDouble(sp.getString("balance", "0")));
		user.setFreezeBalance(Double.parseDouble(sp.getString("freezeBalance", "0")));
		user.setGiveBalance(Double.parseDouble(sp.getString("giveBalance", "0")));
	}
}
