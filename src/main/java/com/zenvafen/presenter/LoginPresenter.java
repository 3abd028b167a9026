/*
 * Handles the login button. It rejects an empty account or password locally, then sends the
 * credentials through LoginModel. A successful reply is checked with JsonAnalysis.getUserToken,
 * and on a positive answer it chains a user-detail fetch before reporting success. The view
 * therefore hears loginSucceed only after both requests have finished, and it receives the detail
 * response rather than the login response.
 */
package com.zenvafen.presenter;

import android.content.Context;

import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpRequestCallBack;
import com.zenvafen.model.LoginModel;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.LoginListener;
import com.zenvafen.viewinterface.RequestListener;
import com.lidroid.xutils.http.ResponseInfo;

public class LoginPresenter {
    /**
     * Constructing this assigns UserCenterPresenter's static model, which the static getUserDetail
     * call below depends on.
     */
    private UserCenterPresenter userCenterPresenter=new UserCenterPresenter();
    /**“登录”按钮的回调事件
     * @param account 账号
     * @param pwd 密码
     * @param context 上下文
     * @param loginListener 回调
     * @return void
     */
    public void login(final String account, final String pwd, final Context context, final LoginListener loginListener){
        // If either field fails SystemUtil.isNull, no request is sent and accountOrPasswordIsNull
        // is called instead.
        if (!SystemUtil.isNull(account) && !SystemUtil.isNull(pwd)) {
            HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(false, context) {

                @Override
                public void requestSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    boolean isLoGin = JsonAnalysis.getUserToken(result);
                    // The account is stored in memory and in shared preferences before the token
                    // check, so it is kept even when getUserToken returns false.
                    UserInfoEntity.getInstance().setMobile(account);
                    LoginModel.saveSharedPre(account);
                    if (isLoGin) {
                        // A second request runs inside the first request's success callback.
                        // JsonAnalysis.userDetail fills the user data before this listener fires.
                        UserCenterPresenter.getUserDetail(context, new RequestListener() {
                            @Override
                            public void onSuccess(String result) {
                                // This result is the user-detail response, which shadows the login
                                // result of the enclosing callback.
                                loginListener.loginSucceed(result);
                            }

                            @Override
                            public void onError(String result) {
                                loginListener.onError(result);
                            }
                        });
                    } else {
                        // The listener gets the raw login response, and a fixed toast is also
                        // shown.
                        loginListener.onError(result);
                        ExceptionUtil.showResultMessage("登录失败", context);
                    }

                }

                @Override
                public void requestError(ResponseInfo<String> responseInfo) {
                    loginListener.onError(responseInfo.result);
                }
            };
            LoginModel.login(account, pwd,context, requestCallBack);
        } else {
            loginListener.accountOrPasswordIsNull();
        }
    }
}
