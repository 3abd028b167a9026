/*
 * Settings callbacks on top of RequestListener: an email error and initialising user info.
 */
package com.zenvafen.viewinterface;

public interface MyUserSettingListener extends RequestListener {
	void emailError();

	void initUserInfo();
}
