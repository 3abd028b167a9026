/*
 * Writes string pairs into a private preferences file of the application, named by the caller.
 */
package com.zenvafen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvafen.common.MyApplication;

import java.util.Map;

public class SharedPreferenceUtil {
	/** 用户信息，MainActivity和登录界面读同一个文件 */
	public static final String USER_INFO = "userinfo";

	public static void setSharedPreference(Map<String, String> map, String name) {
		SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// commit writes synchronously before returning. Keys not in the map are left in the file.
		editor.commit();
	}
}
