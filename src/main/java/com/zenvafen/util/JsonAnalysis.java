/*
 * Reads server answers and copies their fields into the UserInfoEntity and SystemEntity
 * singletons. Each method parses the text itself. parse turns null or invalid JSON into an empty
 * object, so readers fall back to their defaults: code -1, empty strings and zeros.
 */
package com.zenvafen.util;

import com.zenvafen.entity.SystemEntity;
import com.zenvafen.entity.UserInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器应答：code为状态码（0成功），message为提示信息
 */
public class JsonAnalysis {

	private static JSONObject parse(String result) {
		try {
			return new JSONObject(result);
		} catch (JSONException | NullPointerException e) {
			return new JSONObject();
		}
	}

	public static int getResultCode(String result) {
		// The -1 default keeps answers without a code off the success path, which is code 0.
		return parse(result).optInt("code", -1);
	}

	public static String getResultMessage(String result) {
		return parse(result).optString("message");
	}

	/** 保存登录得到的token，有token时返回true */
	public static boolean getUserToken(String result) {
		String token = parse(result).optString("token");
		// An answer without a token leaves any stored token unchanged.
		if (SystemUtil.isNull(token)) {
			return false;
		}
		UserInfoEntity.getInstance().setToken(token);
		return true;
	}

	/** 用户详细信息 */
	public static void userDetail(String result) {
		JSONObject json = parse(result);
		UserInfoEntity user = UserInfoEntity.getInstance();
		// Missing ints become 0 and missing strings "", overwriting earlier values.
		user.setId(json.optInt("id"));
		user.setMobile(json.optString("mobile"));
		user.setUserAuth(json.optInt("userAuth"));
		user.setStatus(json.optInt("status"));
		user.setAuthName(json.optString("authName"));
		user.setDrivingLicenseNo(json.optString("drivingLicenseNo"));
		user.setIdCardFrontImgUri(json.optString("idCardFrontImgUri"));
		user.setIdCardBackImg(json.optString("idCardBackImgUri"));
		user.setDrivingLicenseImgUri(json.optString("drivingLicenseImgUri"));
		user.setCarDrivingLicenseImgUri(json.optString("carDrivingLicenseImgUri"));
		user.setCarModel(json.optString("carModel"));
		user.setFrameNumber(json.optString("frameNumber"));
		user.setEngineNumber(json.optString("engineNumber"));
		user.setLicensePlate(json.optString("licensePlate"));
		// Name fields and balances are filled from the same answer before the login flag is set,
		// so the flag turns on only after every field is in place.
		userInfo(result);
		analysusBalance(result);
		user.setWheTherLoginSucceed(true);
	}

	/** 用户基本信息 */
	public static void userInfo(String result) {
		JSONObject json = parse(result);
		UserInfoEntity user = UserInfoEntity.getInstance();
		user.setName(json.optString("name"));
		user.setNickname(json.optString("nickname"));
		user.setEmail(json.optString("email"));
		user.setHeadImgUri(json.optString("headImgUri"));
	}

	/** 余额 */
	public static void analysusBalance(String result) {
		JSONObject json = parse(result);
		UserInfoEntity user = UserInfoEntity.getInstance();
		// Missing balances become 0. For example, {"balance":12.5} gives balance 12.5, freeze 0
		// and give 0.
		user.setBalance(json.optDouble("balance", 0));
		user.setFreezeBalance(json.optDouble("freezeBalance", 0));
		user.setGiveBalance(json.optDouble("giveBalance", 0));
	}

	/** 记下服务器时间与本机时间的差 */
	public static void refreshTime(String result) {
		long time = parse(result).optLong("time", 0);
		// An answer without time, or with 0, keeps the old offset. For example, server time 5000
		// at local 4200 stores 800.
		if (time > 0) {
			SystemEntity.getinstance().setTimeOffset(time - System.currentTimeMillis());
		}
	}
}
