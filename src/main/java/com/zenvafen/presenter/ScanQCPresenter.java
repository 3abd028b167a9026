/*
 * Handles charging-pile lookups, either from a typed device code or from a scanned QR result.
 * Typed codes are validated locally before ScanQCModel submits them. A scanned result is sent to
 * one of two search endpoints, depending on whether it is a URL or a pile number. Both search
 * outcomes reach the view through searchSucceed.
 */
package com.zenvafen.presenter;

import android.content.Context;

import com.zenvafen.entity.HttpClientEntity;
import com.zenvafen.httpconnection.HttpRequestCallBack;
import com.zenvafen.model.ScanQCModel;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.MyAlertDialog;
import com.zenvafen.viewinterface.ScanQCView;
import com.lidroid.xutils.http.ResponseInfo;

public class ScanQCPresenter {
	/**
	 * Created once in the constructor and reused for every request.
	 */
	private ScanQCModel scanQCModel=null;
	public ScanQCPresenter() {
		scanQCModel=new ScanQCModel();
	}
	/**
	 * 输入充电桩
	 * @param code
	 * @param context
	 * @param scanQCView
	 * @return void
	 */
	public void commitScanCode(final String code,final Context context,final ScanQCView scanQCView){
		// messgae stays null when the code passes both checks, and the branch below treats an
		// unset message as valid input.
		String messgae=null;
		if (SystemUtil.isNull(code)) {
			messgae="请输入电桩设备号";
		}
		else if(code.length() != 6){
			messgae="获取电桩信息失败";
		}
		if (!SystemUtil.isNull(messgae)) {
			scanQCView.inputError(messgae);
		}else {
			HttpRequestCallBack httpCallBack=new HttpRequestCallBack(false, context){

				@Override
				public void requestSuccess(HttpClientEntity httpClientEntity) {
					super.requestSuccess(httpClientEntity);
					// The raw result is joined to an empty string, so a null result reaches the
					// view as "null".
					scanQCView.scanResult(""+httpClientEntity.getResponseInfo().result);
				}
				
				@Override
				public void requestError(HttpClientEntity httpClientEntity) {
					super.requestError(httpClientEntity);
					// A failed submit is shown as a toast only, and the view gets no callback.
					MyAlertDialog.showHintToast(""+httpClientEntity.getResponseInfo().result);
				}
				
			};
			scanQCModel.scanCodeCommit(code, httpCallBack);
		}
	}


	/**前置二维码搜索电桩信息
	 * @param scanResult
				 * @param context
				 * @param scanQCView
				 * @param isURL 扫描结果不为桩编号时使用 true
	 * @return void
	 */
	public void searchEleStake(final String scanResult,final Context context,final ScanQCView scanQCView,boolean isURL){
		HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(true,context) {

			@Override
			public void requestError(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				// Errors are routed to searchSucceed as well, so the view has to judge the
				// response body itself.
				scanQCView.searchSucceed(result);
			}

			@Override
			public void requestSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				scanQCView.searchSucceed(result);
			}
		};
		// true picks the URL search and false picks the pile-number search. Both share one
		// callback.
		if (isURL) {
			scanQCModel.searchEleStakeUrl(requestCallBack,scanResult );
		}else {
			scanQCModel.searchEleStakeNum(requestCallBack,scanResult );
		}

	}
}
