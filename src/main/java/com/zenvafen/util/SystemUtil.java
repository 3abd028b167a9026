/*
 * Static helpers shared by screens: blank-text, email and phone checks, a repeat-click guard,
 * JPEG-to-Base64 encoding of bitmaps, a Wi-Fi MAC lookup and an installed-package check.
 */
package com.zenvafen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class SystemUtil {
	/**
	 * Static, so it is shared by every caller: an accepted click on any screen starts the 800 ms
	 * window for all of them, and the starting 0 lets the first call pass.
	 */
	private static long lastClickTime = 0;

	public static boolean isNull(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean wheTherIsEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 大陆手机号 */
	public static boolean wheTherIsIphone(String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** 800毫秒内的重复点击返回true */
	public static boolean checkOnclick() {
		long now = System.currentTimeMillis();
		// Only accepted clicks move lastClickTime. With one accepted at 1000, a call at 1500
		// returns true, and one at 1850 (850 ms later) returns false and becomes the new start.
		if (now - lastClickTime < 800) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static String bitmapToBase64String(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
	}

	public static String bitmapToString(Bitmap bitmap) {
		return bitmapToBase64String(bitmap);
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	/** 是否安装了某个应用 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
