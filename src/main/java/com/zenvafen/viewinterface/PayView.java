/*
 * Payment outcome callbacks: success, or failure with a result string.
 */
package com.zenvafen.viewinterface;

public interface PayView {
	void paySuccuss();

	void payfail(String result);
}
