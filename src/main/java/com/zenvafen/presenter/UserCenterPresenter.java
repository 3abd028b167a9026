/*
 * Wraps user-account requests: profile edits, user detail, registration, SMS codes, password reset
 * and change, logout, balance, and identity upload. Each method validates its input where it needs
 * to, builds an HttpRequestCallBack, forwards the request to UserCenterModel, and routes the
 * response to the caller's listener. Several success paths also update shared state through
 * JsonAnalysis, UserInfoEntity or SharedPreferenceUtil. The static userCenterModel is assigned
 * only by the constructor, so the methods that use it need an instance to have been created first.
 */
package com.zenvafen.presenter;

import android.content.Context;
import android.webkit.WebView;

import com.zenvafen.entity.HttpClientEntity;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.httpconnection.HttpRequestCallBack;
import com.zenvafen.model.UserCenterModel;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.util.SharedPreferenceUtil;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.MyUserSettingListener;
import com.zenvafen.viewinterface.RegisterListener;
import com.zenvafen.viewinterface.RequestListener;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterPresenter {
	
	/**
	 * Static, but reassigned by every constructor call, so the latest instance decides which model
	 * all of them use.
	 */
	private static UserCenterModel userCenterModel;
	public UserCenterPresenter() {
		userCenterModel=new UserCenterModel();
	}
	/**设置用户基本信息
	 * @param myUserSettingListener
	 * @param userNickName
	 * @return void
	 */
	public static void saveUserInfo(final Context myContext,final MyUserSettingListener myUserSettingListener,String userName,String userNickName,String email,String userIconString){
		// Email is optional. An empty email skips the format check, and a non-empty one must pass
		// wheTherIsEmail.
		if (!SystemUtil.isNull(email) &&!SystemUtil.wheTherIsEmail(email)) {
			myUserSettingListener.emailError();
		}else {
			HttpRequestCallBack<String> reqListener=new HttpRequestCallBack<String>(true,myContext){
				public void requestSuccess(HttpClientEntity<String> httpClientEntity) {
					super.requestSuccess(httpClientEntity);
					String result = httpClientEntity.getResponseInfo().result;
					// The stored user info is updated from the response before the listener is
					// notified.
					JsonAnalysis.userInfo(result);
					myUserSettingListener.onSuccess(result);
				}

				public void requestError(HttpClientEntity<String> httpClientEntity) {
					super.requestError(httpClientEntity);
					String result = httpClientEntity.getResponseInfo().result;
					myUserSettingListener.onError(result);
				};
			};

			UserCenterModel.saveUserInfo(myContext,reqListener, userName, userNickName, email, userIconString);
		}
	}
	

	/**设置头像
	 * @param userNickName 昵称
	 * @param myUserSettingListener
	 * @return void
	 */
	public static void saveHeadImage(final Context myContext,final MyUserSettingListener myUserSettingListener,String userName,String userNickName,String email,String userIconString){
		// Sends the same saveUserInfo request but skips the email check, so a malformed email is
		// not caught here.
		HttpRequestCallBack<String> reqListener=new HttpRequestCallBack<String>(true,myContext){
			public void requestSuccess(HttpClientEntity<String> httpClientEntity) {
				super.requestSuccess(httpClientEntity);
				JsonAnalysis.userInfo(httpClientEntity.getResponseInfo().result);
				myUserSettingListener.onSuccess(httpClientEntity.getResponseInfo().result);
			}

			public void requestError(HttpClientEntity<String> httpClientEntity) {
				super.requestError(httpClientEntity);
				myUserSettingListener.onError(httpClientEntity.getResponseInfo().result);
			};
		};
		UserCenterModel.saveUserInfo(myContext,reqListener, userName, userNickName, email, userIconString);

	}
	
	/**获取用户的详细信息
	 * @param myUserSettingListener
	 * @return void
	 */
	public static void getUserDetail(final Context context,final MyUserSettingListener myUserSettingListener){
		HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(false,context) {

			@Override
			public void requestSuccess(ResponseInfo<String> responseInfo) {
				JsonAnalysis.userDetail(responseInfo.result);
				// The listener may be null, which allows a detail refresh that only updates
				// JsonAnalysis state.
				if (myUserSettingListener!=null) {
					// On success the view is told to re-read the stored data rather than being
					// handed the response.
					myUserSettingListener.initUserInfo();
				}
			}

			@Override
			public void requestError(ResponseInfo<String> responseInfo) {
				if (myUserSettingListener!=null) {
					myUserSettingListener.onError(responseInfo.result);
				}
			}
		};
		// This call goes through the static model, which is null until a UserCenterPresenter has
		// been constructed.
		userCenterModel.getUserDetail(requestCallBack);
	}

	/**获取用户的详细信息
	 * @return void
	 */
	public static void getUserDetail(final Context context,final RequestListener requestListener){
		HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(false,context) {

			@Override
			public void requestSuccess(ResponseInfo<String> responseInfo) {
				JsonAnalysis.userDetail(responseInfo.result);
				if (requestListener!=null) {
					requestListener.onSuccess(responseInfo.result);
				}
			}

			@Override
			public void requestError(ResponseInfo<String> responseInfo) {
				if (requestListener!=null) {
					requestListener.onError(responseInfo.result);
				}
			}
		};
		userCenterModel.getUserDetail(requestCallBack);
	}


	
	/**点击注册按钮在注册界面的
	 * @param registerListener 回调
	 * @param context 上下文
	 * @param phone 手机号
	 * @param password 登录密码
	 * @param codeString 验证码
	 * @param mac 客户端MAC地址
	 * @return void
	 */
	public void register(final RegisterListener registerListener,final Context context,final String phone,final String password,
			String codeString,String mac){
		// Phone, password and code must all be present, or else infoNoAll is called. The phone
		// format is checked before any request is sent.
		if (!SystemUtil.isNull(phone) && !SystemUtil.isNull(password)
				&& !SystemUtil.isNull(codeString)) {
			if (!SystemUtil.wheTherIsIphone(phone)) {
				registerListener.phoneFormatError();
			}
			else{
				HttpRequestCallBack<String> requestListener  = new HttpRequestCallBack<String>(true,context){
					@Override
					public void requestSuccess(HttpClientEntity httpClientEntity) {
						super.requestSuccess(httpClientEntity);
						// The callback is a raw type, so result is converted with toString, or
						// cast as on the error path.
						registerListener.onSuccess(httpClientEntity.getResponseInfo().result.toString());
					}
					
					@Override
					public void requestError(HttpClientEntity httpClientEntity) {
						super.requestError(httpClientEntity);
						String result = (String) httpClientEntity.getResponseInfo().result;
						// A failure both shows the message and reports it through registerError.
						ExceptionUtil.showResultMessage(result, context, null);
						registerListener.registerError(result);
					}
				};
				UserCenterModel.register(context, requestListener, phone, password, codeString, mac);
			}
		} else {
			registerListener.infoNoAll();
		}
	}

	/**注册界面获取验证码
	 * @param myContext
	 * @param registerListener 回调
	 * @param phone 手机号码
	 * @return void
	 */
	public static void sendMsgCode(final RegisterListener registerListener,final Context myContext,String phone){
		// Checks run in order: an empty phone calls infoNoAll, a bad format calls
		// phoneFormatError, and only a valid number triggers the request.
		if (SystemUtil.isNull(phone)) {
			registerListener.infoNoAll();
		}else {
			if (!SystemUtil.wheTherIsIphone(phone)) {
				registerListener.phoneFormatError();
			}else {
				HttpRequestCallBack<String> reqListener =new HttpRequestCallBack<String>(true,myContext){
					public void requestSuccess(HttpClientEntity<String> httpClientEntity) {
						super.requestSuccess(httpClientEntity);
						registerListener.sendMsgCodeSuccess(httpClientEntity.getResponseInfo().result);
					}

					public void requestError(HttpClientEntity<String> httpClientEntity) {
						super.requestError(httpClientEntity);
						registerListener.sendMsgCodeError(httpClientEntity.getResponseInfo().result);
					};
				};
				UserCenterModel.sendMsgCode(myContext, reqListener,phone);
				
			}
		}
	}

	/**重置密码界面获取验证码
	 * @param myContext
	 * @param registerListener 回调
	 * @param phone 手机号码
	 * @return void
	 */
	public static void resetPwdSendMsgCode(final RegisterListener registerListener,final Context myContext,String phone){
		if (SystemUtil.isNull(phone)) {
			registerListener.infoNoAll();
		}else {
			if (!SystemUtil.wheTherIsIphone(phone)) {
				registerListener.phoneFormatError();
			}else {
				HttpRequestCallBack<String> reqListener =new HttpRequestCallBack<String>(true,myContext){
					public void requestSuccess(HttpClientEntity<String> httpClientEntity) {
						super.requestSuccess(httpClientEntity);
						registerListener.sendMsgCodeSuccess(httpClientEntity.getResponseInfo().result);

					}

					public void requestError(HttpClientEntity<String> httpClientEntity) {
						super.requestError(httpClientEntity);
						// context here is not a parameter of this method, so it resolves to a
						// member inherited from HttpRequestCallBack. Errors are only displayed,
						// and the listener is never called.
						ExceptionUtil.showResultMessage(httpClientEntity.getResponseInfo().result, context, null);
					};
				};
				UserCenterModel.resetPwdSendMsgCode(myContext, reqListener,phone);
				
			}
		}
	}

	/**重置密码界面提交重置密码按钮回调
	 * @param context
	 * @param requestListeners
	 * @param phone
	 * @param password
	 * @param codeString
	 * @return void
	 */
	public static void resetPassword(final RegisterListener requestListeners,final Context context,String phone,
			String password,String codeString){
		// Only the code is checked locally. Phone and password go to the model as given.
		if (SystemUtil.isNull(codeString)) {
			requestListeners.infoNoAll();
		}else{
			HttpRequestCallBack<String> requestListener  = new HttpRequestCallBack<String>(true,context){
				@Override
				public void requestSuccess(HttpClientEntity httpClientEntity) {
					super.requestSuccess(httpClientEntity);
					requestListeners.onSuccess(""+httpClientEntity.getResponseInfo().result);
				}

				@Override
				public void requestError(HttpClientEntity httpClientEntity) {
					super.requestError(httpClientEntity);
					requestListeners.onError(""+httpClientEntity.getResponseInfo().result);
				}
			};
			UserCenterModel.resetPassword(context, requestListener, phone, password, codeString);
		}

		
	}

	/**
	 * Checks an SMS code for a phone. Success is reported through sendMsgCodeSuccess, and an error
	 * is only shown as a message.
	 */
	public static void opinionValidCode(final RegisterListener registerListener,final Context context,String phone,String codeString){
		HttpRequestCallBack<String> reqListener =new HttpRequestCallBack<String>(true,context){
			public void requestSuccess(HttpClientEntity<String> httpClientEntity) {
				super.requestSuccess(httpClientEntity);
				registerListener.sendMsgCodeSuccess(httpClientEntity.getResponseInfo().result);
			}

			public void requestError(HttpClientEntity<String> httpClientEntity) {
				super.requestError(httpClientEntity);
				ExceptionUtil.showResultMessage(httpClientEntity.getResponseInfo().result, context, null);
			};
		};
		UserCenterModel.opinionValidCode(context, reqListener,phone,codeString);
	}

	/**用户退出
	 * @param requestListener
	 * @param context
	 * @return void
	 */
	public void userExit(final RequestListener requestListener, final Context context){
		HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(true,context) {

			@Override
			public void requestSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Two WebViews load the web logout pages. The second assignment replaces the
				// reference to the first WebView.
				WebView webView = new WebView(context);
				/**退出时调用h5的退出方法*/
				webView.loadUrl(new HttpClient().getWebMd5("car/rentcar/logout.html"));
				webView = new WebView(context);
				webView.loadUrl(new HttpClient().getWebMd5("wx/app/logout"));

				// Local logout happens only after the server accepts it. The password and token
				// are blanked and loginType is set to "-1" in the USER_INFO preferences.
				Map<String, String> paramsMap=new HashMap<String, String>();
				paramsMap.put("pwd", "");
				paramsMap.put("loginType", "-1");
				paramsMap.put("token", "");
				SharedPreferenceUtil.setSharedPreference(paramsMap, SharedPreferenceUtil.USER_INFO);
				// The in-memory user is cleared before the listener is told, so the listener
				// already sees a logged-out state.
				UserInfoEntity.getInstance().setNull();
				requestListener.onSuccess(result);
			}

			@Override
			public void requestError(ResponseInfo<String> responseInfo) {
				requestListener.onError(responseInfo.result);
			}
		};
		userCenterModel.userExit(requestCallBack);

	}
	/**修改密码
	 * @param oldPwd
	 * @param newPwd
	 * @param reqListener
	 * @param context
	 * @return void
	 */
	public void updatePwd(String oldPwd,String newPwd,final RequestListener reqListener,Context context){
		HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(true,context) {

			@Override
			public void requestSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					// The new token replaces the stored one, and a missing token field becomes "".
					// If the body is not JSON, the token stays unchanged and onSuccess is still
					// called.
					UserInfoEntity.getInstance().setToken(jsonObject.optString("token",""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reqListener.onSuccess(responseInfo.result);
				
			}

			@Override
			public void requestError(ResponseInfo<String> responseInfo) {
				reqListener.onError(responseInfo.result);
			}
		};
		userCenterModel.updatePwd(oldPwd, newPwd, requestCallBack);
	}

	/**获取余额
	 * @param context
	 * @return void
	 */
	public void getBalance(final Context context){
		// Fire-and-forget: the balance only lands in JsonAnalysis state, and errors are ignored.
		HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(false,context) {

			@Override
			public void requestSuccess(ResponseInfo<String> responseInfo) {
				JsonAnalysis.analysusBalance(responseInfo.result);
			}

			@Override
			public void requestError(ResponseInfo<String> responseInfo) {
				
			}
		};
		userCenterModel.getBalance(requestCallBack);
	}

	/**提交身份证照片
	 * @param context
	 * @param mapParams
	 * @param requestListener
	 * @return void
	 */
	public void submitAuthInfo(final Context context, Map<String, String> mapParams,final RequestListener requestListener){
		HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(true,context) {

			@Override
			public void requestSuccess(HttpClientEntity<String> httpClientEntity) {
				// The response is parsed as user detail, so the stored profile reflects the new
				// identity status before the listener runs.
				JsonAnalysis.userDetail(httpClientEntity.getResponseInfo().result);
				requestListener.onSuccess(httpClientEntity.getResponseInfo().result);
			}

			@Override
			public void requestError(HttpClientEntity<String> httpClientEntity) {
				requestListener.onError(httpClientEntity.getResponseInfo().result);
			}
		};
		userCenterModel.submitAuthInfo(requestCallBack, mapParams);
	}
	
}
