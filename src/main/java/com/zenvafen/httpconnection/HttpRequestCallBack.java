/*
 * Follows one HttpClient request. onStart runs on the caller's thread before the worker starts,
 * and onFinish runs on the main thread, closes any progress dialog, then dispatches. The same
 * showProgress and context serve both calls, so the dialog opened by onStart is the one dismissed.
 */
package com.zenvafen.httpconnection;

import android.content.Context;

import com.zenvafen.entity.HttpClientEntity;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.view.MyAlertDialog;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 请求回调：应答的状态码为0时走requestSuccess，否则走requestError；连接失败时状态码为10。
 * 子类可重写任一形式，实体形式默认交给ResponseInfo形式。
 */
public class HttpRequestCallBack<T> {
	private boolean showProgress;
	protected Context context;

	public HttpRequestCallBack(boolean showProgress, Context context) {
		this.showProgress = showProgress;
		this.context = context;
	}

	/**
	 * Default forwarding, so subclasses that override only the ResponseInfo form are still called.
	 */
	public void requestSuccess(HttpClientEntity<T> httpClientEntity) {
		requestSuccess(httpClientEntity.getResponseInfo());
	}

	public void requestError(HttpClientEntity<T> httpClientEntity) {
		requestError(httpClientEntity.getResponseInfo());
	}

	public void requestSuccess(ResponseInfo<T> responseInfo) {
	}

	public void requestError(ResponseInfo<T> responseInfo) {
	}

	void onStart() {
		if (showProgress) {
			MyAlertDialog.getInstance().showProgressDialog(context);
		}
	}

	@SuppressWarnings("unchecked")
	void onFinish(String result) {
		if (showProgress) {
			MyAlertDialog.getInstance().dismissProgressDialog();
		}
		// The unchecked cast leaves a String inside whatever T is declared.
		HttpClientEntity<T> entity = new HttpClientEntity<T>(new ResponseInfo<T>((T) result));
		// Unparsable text reads as -1 and takes the error path.
		if (JsonAnalysis.getResultCode(result) == 0) {
			requestSuccess(entity);
		} else {
			requestError(entity);
		}
	}
}
