/*
 * Holder that HttpRequestCallBack wraps around each answer's ResponseInfo before choosing the
 * success or error path.
 */
package com.zenvafen.entity;

import com.lidroid.xutils.http.ResponseInfo;

/**
 * 一次请求的应答
 */
public class HttpClientEntity<T> {
	private ResponseInfo<T> responseInfo;

	public HttpClientEntity(ResponseInfo<T> responseInfo) {
		this.responseInfo = responseInfo;
	}

	public ResponseInfo<T> getResponseInfo() {
		return responseInfo;
	}
}
