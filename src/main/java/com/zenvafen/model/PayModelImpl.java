/*
 * Prepares Alipay and WeChat payments. For Alipay, the server's order answer is parsed into
 * orderCode, which getNewOrderInfo then places in the order string, so analysisOrderCode must run
 * first. For WeChat, the server's prepay answer becomes a PayReq. getPayInfo completes it with app
 * and merchant ids, signs it, and sends it to the WeChat app.
 */
package com.zenvafen.model;

import android.content.Context;

import com.zenvafen.common.Constants;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.httpconnection.HttpRequestCallBack;
import com.zenvafen.util.SystemUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayModelImpl {
	/**
	 * Carried from analysisOrderCode to getNewOrderInfo. It is null before the first parse and ""
	 * after invalid JSON.
	 */
	private String orderCode;

	/** 向服务器申请支付宝订单号 */
	public void postOrderCode(HttpRequestCallBack<String> callBack, String money) {
		new HttpClient<String>().param("money", money).send("api/pay/alipayOrder", callBack);
	}

	public String analysisOrderCode(String json) {
		try {
			// optString gives "" when the key is missing.
			orderCode = new JSONObject(json).optString("orderCode");
		} catch (JSONException e) {
			orderCode = "";
		}
		return orderCode;
	}

	/** 支付宝订单信息 */
	public String getNewOrderInfo(double money) {
		// Every value is wrapped in double quotes. money uses Java's double text, so 10 gives
		// total_fee="10.0".
		return "out_trade_no=\"" + orderCode + "\"&subject=\"能量块充值\"&body=\"能量块充值\"&total_fee=\"" + money
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	/** 向服务器申请微信预支付订单 */
	public void postWeixinInfo(HttpRequestCallBack<String> callBack, String money) {
		new HttpClient<String>().param("money", money).send("api/pay/weixinOrder", callBack);
	}

	/** 没有预支付订单时返回null */
	public PayReq analysisWeiXinOrder(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// A missing or empty prepayId means there is nothing to pay, as does invalid JSON
			// below.
			if (SystemUtil.isNull(object.optString("prepayId"))) {
				return null;
			}
			PayReq req = new PayReq();
			req.prepayId = object.optString("prepayId");
			req.nonceStr = object.optString("nonceStr");
			req.timeStamp = object.optString("timeStamp");
			return req;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 签名后交给微信支付 */
	public void getPayInfo(Context context, double money, PayReq req) {
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.packageValue = "Sign=WXPay";
		// The sign string lists the keys in alphabetical order, appends key=API_KEY, and
		// uppercases the hex digest.
		req.sign = HttpClient.md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + Constants.API_KEY).toUpperCase();
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		// The app id is registered with the API object before the request is sent to it.
		msgApi.registerApp(Constants.APP_ID);
		msgApi.sendReq(req);
	}
}
