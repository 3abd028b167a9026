/*
 * Pile requests for the scan screen: committing a typed code, and looking up a pile by number or
 * by the text read from its QR code. Each sends one parameter and leaves the answer to the
 * callback.
 */
package com.zenvafen.model;

import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.httpconnection.HttpRequestCallBack;

public class ScanQCModel {

	/** 提交输入的电桩编号 */
	public void scanCodeCommit(String code, HttpRequestCallBack<String> callBack) {
		new HttpClient<String>().param("code", code).send("api/pile/commit", callBack);
	}

	/** 按电桩编号查电桩 */
	public void searchEleStakeNum(HttpRequestCallBack<String> callBack, String pileNum) {
		new HttpClient<String>().param("pileNum", pileNum).send("api/pile/searchNum", callBack);
	}

	/** 按二维码内容查电桩 */
	public void searchEleStakeUrl(HttpRequestCallBack<String> callBack, String url) {
		new HttpClient<String>().param("url", url).send("api/pile/searchUrl", callBack);
	}
}
