/*
 * Login screen callbacks: success or error with the answer, plus blank credentials.
 */
package com.zenvafen.viewinterface;

public interface LoginListener extends RequestListener {
	void loginSucceed(String result);

	void loginError(String result);

	void accountOrPasswordIsNull();
}
