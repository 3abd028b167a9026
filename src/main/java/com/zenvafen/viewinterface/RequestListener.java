/*
 * Base callback pair receiving a request's result string on success or error.
 */
package com.zenvafen.viewinterface;

public interface RequestListener {
	void onSuccess(String result);

	void onError(String result);
}
