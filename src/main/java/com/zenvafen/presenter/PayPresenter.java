/*
 * Drives recharge payments through Alipay or WeChat. Each path first asks the server for an order,
 * posting the amount as text. The Alipay path then runs the SDK's PayTask on a worker thread and
 * switches back to the UI thread to report to PayView. A "9000" status triggers a balance refresh
 * before paySuccuss is called. The WeChat path parses the reply into a PayReq and hands it to the
 * model. Both paths keep the Activity passed to the constructor and use it for callbacks and
 * UI-thread posts.
 */
package com.zenvafen.presenter;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.zenvafen.alipay.PayResult;
import com.zenvafen.alipay.Result;
import com.zenvafen.httpconnection.HttpRequestCallBack;
import com.zenvafen.model.PayModelImpl;
import com.zenvafen.model.UserCenterModel;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.util.LogUtil;
import com.zenvafen.view.ExceptionUtil;
import com.zenvafen.viewinterface.PayView;
import com.lidroid.xutils.http.ResponseInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayPresenter {
    protected static final String TAG = "PayPresenter";
    /**
     * Used to build PayTask, to post results back to the UI thread, and as the context of the
     * order callbacks.
     */
    private Activity mActivity;
    /**
     * Created anew on every wexinPay call.
     */
    private IWXAPI msgApi;


    private PayView mView;
    private Double mMoney;//充值金额
    /**
     * Overwritten by each successful Alipay order request.
     */
    private String mOrderCode;//订单号
    private PayModelImpl mModel;

    public PayPresenter(PayView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
        mModel = new PayModelImpl();
    }
    /**
     * 支付宝支付
     *
     * @param context
     * @param money
     */
    public void apliPay(final Context context, final Double money) {
        // The callback is bound to the stored Activity, while the context argument is used only
        // for error messages.
        HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(true,mActivity) {

            @Override
            public void requestError(ResponseInfo<String> responseInfo) {
                ExceptionUtil.showResultMessage(responseInfo.result, context, null, null);
            }

            @Override
            public void requestSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The parsed order code is stored on the presenter before postOrder is called.
                mOrderCode = mModel.analysisOrderCode(result);
                postOrder(context, money, mOrderCode);
            }
        };
        // The amount is sent as text, so a Double of 10.0 is sent as "10.0".
        mModel.postOrderCode(requestCallBack, "" + money);
    }

    /**
     * 微信支付
     *
     * @param context
     * @param
     * @param money
     */

    public void wexinPay(final Context context, final Double money) {
        // The WeChat API object is created before the order request is sent.
        msgApi = WXAPIFactory.createWXAPI(context, null);
        HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(true,mActivity) {

            @Override
            public void requestError(ResponseInfo<String> responseInfo) {
                ExceptionUtil.showResultMessage(responseInfo.result, context, null, null);
            }

            @Override
            public void requestSuccess(ResponseInfo<String> responseInfo) {
                PayReq weiXinOrder = mModel.analysisWeiXinOrder(responseInfo.result);
                // A null PayReq means the server reply could not be turned into an order, and no
                // payment is started.
                if (weiXinOrder != null) {
                    mModel.getPayInfo(context, money, weiXinOrder);
                } else {
                    ExceptionUtil.showResultMessage("生成订单失败",context);
                }

            }
        };
        mModel.postWeixinInfo(requestCallBack, "" + money);

    }

    //支付宝办法

    /**
     * 调用支付宝支付
     *
     * @param context
     * @param money
     */
    private void postOrder(final Context context, final double money, String mordercode) {
        // The order string is built from the amount alone, before the worker thread starts.
        final String orderInfo = mModel.getNewOrderInfo(money);
        // PayTask.pay blocks until the Alipay flow returns, so it runs here instead of on the main
        // thread.
        new Thread() {
            @Override
            public void run() {


                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口
                final String StrResult = alipay.pay(orderInfo);
                LogUtil.showLog("alipay", StrResult);
                // The same raw string is parsed twice. Result supplies the failure text and
                // PayResult supplies the status code.
                final Result result = new Result(StrResult);
                PayResult payResult = new PayResult(StrResult);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                final String rs_status = payResult.getResultStatus();
                LogUtil.showLog("alipay_info", resultInfo);

                // 判断resultStatus 为“9000”则代表支付成功
                if ("9000".equals(rs_status)) {//支付成功
                    // View and network work must happen on the UI thread, so each branch posts
                    // through the Activity.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            payRequestPower(context, mView);
                        }
                    });


                } else if ("4000".equals(rs_status)) {//系统错误
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.payfail("服务器开了会儿小差，请稍后……");
                        }
                    });

                } else {//支付失败
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.payfail(result.getResult());
                        }
                    });

                }
            }
        }.start();

    }


    //支付成功，刷新余额
    private void payRequestPower(final Context context,final PayView payView) {
        // Runs only after Alipay reports "9000". It refreshes the stored balance before telling
        // the view.
        HttpRequestCallBack<String> requestCallBack = new HttpRequestCallBack<String>(true,context) {

            @Override
            public void requestSuccess(ResponseInfo<String> responseInfo) {
                JsonAnalysis.analysusBalance(responseInfo.result);
                payView.paySuccuss();
            }

            @Override
            public void requestError(ResponseInfo<String> responseInfo) {
                // The payment has already succeeded at this point, so a failed balance refresh
                // still reports success.
                payView.paySuccuss();
            }
        };
        UserCenterModel userCenterModel = new UserCenterModel();
        userCenterModel.getBalance(requestCallBack);
    }
}
