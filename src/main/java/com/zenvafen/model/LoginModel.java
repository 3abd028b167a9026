/*
 * Sends the login request with account, password and the device imei from SystemEntity, and saves
 * the account to the shared user preferences file.
 */
package com.zenvafen.model;

import android.content.Context;

import com.zenvafen.entity.SystemEntity;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.httpconnection.HttpRequestCallBack;
import com.zenvafen.util.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginModel {

	public static void login(String account, String pwd, Context context, HttpRequestCallBack<String> callBack) {
		new HttpClient<String>().param("account", account).param("password", pwd)
				.param("imei", SystemEntity.getinstance().getImei()).send("api/user/login", callBack);
	}

	/** 保存登录账号，登录界面下次打开时填入 */
	public static void saveSharedPre(String account) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", account);
		// Only the account key is written. Other keys already in USER_INFO are kept, because
		// setSharedPreference only puts values.
		SharedPreferenceUtil.setSharedPreference(map, SharedPreferenceUtil.USER_INFO);
	}
}
