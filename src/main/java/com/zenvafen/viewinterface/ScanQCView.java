/*
 * Scan screen callbacks: an input error, a scan result and a search result.
 */
package com.zenvafen.viewinterface;

public interface ScanQCView {
	void inputError(String message);

	void scanResult(String result);

	void searchSucceed(String result);
}
