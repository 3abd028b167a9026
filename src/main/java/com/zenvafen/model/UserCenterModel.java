/*
 * Account requests for the user-center screens: profile, balance, logout, password change and
 * reset, SMS codes, registration, verification data and profile saving. Each method builds a new
 * HttpClient, adds its parameters and sends to one server path, so token, timestamp and sign are
 * added per call. Answers reach only the given callback, and any parsing into UserInfoEntity is
 * left to the caller.
 */
package com.zenvafen.model;

import android.content.Context;

import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.httpconnection.HttpRequestCallBack;

import java.util.Map;

public class UserCenterModel {

	public void getUserDetail(HttpRequestCallBack<String> callBack) {
		// Sends no parameters of its own, only the token, timestamp and sign that HttpClient adds.
		new HttpClient<String>().send("api/user/detail", callBack);
	}

	public void userExit(HttpRequestCallBack<String> callBack) {
		new HttpClient<String>().send("api/user/logout", callBack);
	}

	public void updatePwd(String oldPwd, String newPwd, HttpRequestCallBack<String> callBack) {
		new HttpClient<String>().param("oldPwd", oldPwd).param("newPwd", newPwd).send("api/user/updatePwd", callBack);
	}

	public void getBalance(HttpRequestCallBack<String> callBack) {
		new HttpClient<String>().send("api/user/balance", callBack);
	}

	public void submitAuthInfo(HttpRequestCallBack<String> callBack, Map<String, String> mapParams) {
		HttpClient<String> httpClient = new HttpClient<String>();
		// Every entry becomes a parameter. Null values turn into "", and HttpClient sorts the keys
		// before signing whatever order the map has.
		for (Map.Entry<String, String> entry : mapParams.entrySet()) {
			httpClient.param(entry.getKey(), entry.getValue());
		}
		httpClient.send("api/user/submitAuth", callBack);
	}

	public static void saveUserInfo(Context context, HttpRequestCallBack<String> callBack, String userName,
			String userNickName, String email, String userIconString) {
		// All four fields are sent every time, so callers pass the values to keep as well as the
		// changed one; UpdateUserInfoActivity passes "" for the image.
		new HttpClient<String>().param("name", userName).param("nickname", userNickName).param("email", email)
				.param("headImage", userIconString).send("api/user/saveInfo", callBack);
	}

	public static void register(Context context, HttpRequestCallBack<String> callBack, String phone, String password,
			String codeString, String mac) {
		new HttpClient<String>().param("phone", phone).param("password", password).param("code", codeString)
				.param("mac", mac).send("api/user/register", callBack);
	}

	public static void sendMsgCode(Context context, HttpRequestCallBack<String> callBack, String phone) {
		new HttpClient<String>().param("phone", phone).send("api/sms/sendRegisterCode", callBack);
	}

	public static void resetPwdSendMsgCode(Context context, HttpRequestCallBack<String> callBack, String phone) {
		new HttpClient<String>().param("phone", phone).send("api/sms/sendResetCode", callBack);
	}

	public static void resetPassword(Context context, HttpRequestCallBack<String> callBack, String phone,
			String password, String codeString) {
		new HttpClient<String>().param("phone", phone).param("password", password).param("code", codeString)
				.send("api/user/resetPwd", callBack);
	}

	public static void opinionValidCode(Context context, HttpRequestCallBack<String> callBack, String phone,
			String codeString) {
		// Checks an SMS code on its own. register and resetPassword send the code again with the
		// password.
		new HttpClient<String>().param("phone", phone).param("code", codeString).send("api/sms/checkCode", callBack);
	}
}
