/*
 * Registration callbacks: missing fields, bad phone format, registration error, message-code send
 * results.
 */
package com.zenvafen.viewinterface;

public interface RegisterListener extends RequestListener {
	void infoNoAll();

	void registerError(String result);

	void phoneFormatError();

	void sendMsgCodeSuccess(String result);

	void sendMsgCodeError(String result);
}
