/*
 * Asks the server for its time through CommonModel. A successful result goes to
 * JsonAnalysis.refreshTime and then to the caller's RequestListener. An error result is passed to
 * onError unchanged.
 */
package com.zenvafen.presenter;

import android.content.Context;

import com.zenvafen.entity.HttpClientEntity;
import com.zenvafen.httpconnection.HttpRequestCallBack;
import com.zenvafen.model.CommonModel;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.viewinterface.RequestListener;

public class CommonPresenter {


    /**
     * One model per presenter; each checkTime call hands it a new callback.
     */
    private CommonModel commonModel = new CommonModel();
	
	/**检查时间戳是否有异常
	 * @param context
	 * @param requestListener
	 * @return void
	 */
	public void checkTime(final Context context,final RequestListener requestListener){
		HttpRequestCallBack<String> reqListener = new HttpRequestCallBack<String>(false,context){
			public void requestSuccess(HttpClientEntity<String> httpClientEntity) {
				super.requestSuccess(httpClientEntity);
				// This runs before onSuccess, so whatever refreshTime updates is already in place
				// when the listener is told.
				JsonAnalysis.refreshTime(httpClientEntity.getResponseInfo().result);
				requestListener.onSuccess(httpClientEntity.getResponseInfo().result);
			};
			
			public void requestError(HttpClientEntity<String> httpClientEntity) {
				super.requestError(httpClientEntity);
				requestListener.onError(httpClientEntity.getResponseInfo().result);
			};
			
		};
		// The request is asynchronous, and checkTime returns before either callback runs.
		commonModel.checkTime(reqListener);

	}
}
