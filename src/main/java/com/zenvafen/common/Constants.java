/*
 * App-wide string constants read as static fields: two dotted identifiers for nickname and
 * head-image updates, plus merchant number, API key and app ID.
 */
package com.zenvafen.common;

public class Constants {

	public static final String UPDATE_NIKE_NAME = "com.dls.dz.activity.FragmentMySetting.updateNikeName";

	public static final String UPDATE_HEAD_IMAGE = "com.zenvafen.activity.MyInformationActivity.updateUpdateImage";

	public static final String MCH_ID = "YOUR_MCH_ID"; // 商户号

	public static final String API_KEY = "YOUR_API_KEY"; // API密钥

	public static final String APP_ID = "YOUR_APP_ID"; // 公众账号ID

}
