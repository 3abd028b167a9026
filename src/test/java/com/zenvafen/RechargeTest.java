/*
 * Tests AlipayChargeActivity: Alipay payment from the My tab, how balances and amounts are shown
 * and limited, the signed request sent to WeChat Pay, refused orders, and the links to web pages.
 * PayTask.answerStatus sets the status the Alipay call will return, so each test picks its outcome
 * before clicking submit. answerUnpaid restores 6001 afterwards. Requests go to the test server
 * through HttpClient.serverUrl unless a test points it elsewhere.
 */
package com.zenvafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvafen.activity.AlipayChargeActivity;
import com.zenvafen.activity.CommonWebActivity;
import com.zenvafen.activity.MainActivity;
import com.zenvafen.activity.R;
import com.zenvafen.common.Constants;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class RechargeTest extends AppTestBase {

    @After
    public void answerUnpaid() {
        // Runs after every test, so the next one starts from the 6001 answer, which the first
        // payment below reports as a user cancel.
        PayTask.answerStatus("6001");
    }

    @Test
    public void rechargesByAlipayFromTheMyTab() {
        loggedIn("13800000005", "secret5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_but_my).performClick();
        idle();
        // Tapping the info area of the My tab opens the recharge screen.
        click(main.findViewById(R.id.ll_info_content));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AlipayChargeActivity.class.getName(), open.getComponent().getClassName());
        AlipayChargeActivity pay = Robolectric.buildActivity(AlipayChargeActivity.class, open).setup().get();

        // rb_third selects 100, the amount later expected as total_fee.
        pay.findViewById(R.id.rb_third).performClick();
        click(pay.findViewById(R.id.bt_alipay_submit));
        awaitToast("用户中途取消");
        // A cancelled or failed payment leaves the screen open for another try.
        assertFalse(pay.isFinishing());
        PayTask.answerStatus("4000");
        click(pay.findViewById(R.id.bt_alipay_submit));
        awaitToast("服务器开了会儿小差，请稍后……");
        assertFalse(pay.isFinishing());

        PayTask.answerStatus("9000");
        // A local balance of 99 that reads 0 after success shows the balance was fetched again
        // rather than kept.
        UserInfoEntity.getInstance().setBalance(99);
        click(pay.findViewById(R.id.bt_alipay_submit));
        awaitToast("充值成功");
        assertEquals(0, UserInfoEntity.getInstance().getBalance(), 0); // asked again from the server
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // the order string handed to Alipay: the server's order for the amount
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("alipay_info");
        // The last alipay_info log line is the order string from the latest submit.
        String paid = logs.get(logs.size() - 1).msg;
        // Expects a 20-digit trade number and a fee of 100.0 for the amount chosen.
        assertTrue(paid, paid.matches("out_trade_no=\"\\d{20}\".*&total_fee=\"100.0\".*"));
    }

    @Test
    public void amountsBalanceAndPayWay() {
        UserInfoEntity user = UserInfoEntity.getInstance();
        user.setBalance(100.5);
        user.setGiveBalance(20);
        user.setFreezeBalance(30.25);
        AlipayChargeActivity pay = Robolectric.buildActivity(AlipayChargeActivity.class).setup().get();
        // Available balance is balance plus gift minus frozen: 100.5 + 20 − 30.25 = 90.25.
        assertEquals("90.25", text(pay, R.id.available_balance_value));
        assertEquals("30.25", text(pay, R.id.amount_frozen_value));
        // Before any choice the amount to pay is 30, shown with two decimals.
        assertEquals("30.00", text(pay, R.id.tv_pay_for_money));

        int[] buttons = { R.id.rb_first, R.id.rb_second, R.id.rb_third, R.id.rb_four, R.id.rb_five, R.id.rb_six };
        int[] amounts = { 30, 50, 100, 200, 300, 500 };
        // Runs from 500 down to 30 so every click changes the amount, including the last one,
        // which returns to the starting 30.
        for (int i = 5; i >= 0; i--) {
            pay.findViewById(buttons[i]).performClick();
            assertEquals(amounts[i] + "", text(pay, R.id.et_charge_money));
            assertEquals(amounts[i] + ".00", text(pay, R.id.tv_pay_for_money));
        }

        EditText amount = (EditText) pay.findViewById(R.id.et_charge_money);
        amount.requestFocus();
        amount.setText("10001");
        // 10001 is over the limit: a toast, the field cleared and submit disabled.
        assertEquals("您输入的金额已超出系统规定的最大上限，请重新输入", toast());
        assertEquals("", text(pay, R.id.et_charge_money));
        assertFalse(pay.findViewById(R.id.bt_alipay_submit).isEnabled());
        // Non-numeric input is refused the same way, with its own message.
        amount.setText("1x");
        assertEquals("输入有误，请重新输入", toast());
        assertEquals("", text(pay, R.id.et_charge_money));
        // 10000 itself is accepted, so the upper limit is inclusive.
        amount.setText("10000");
        assertEquals("10000.00", text(pay, R.id.tv_pay_for_money));
        assertTrue(pay.findViewById(R.id.bt_alipay_submit).isEnabled());

        // The WeChat and Alipay rows act as one choice: ticking one clears the other.
        click(pay.findViewById(R.id.ll_weixin));
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_weixin)).isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_alipay)).isChecked());
        click(pay.findViewById(R.id.ll_alipay));
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_alipay)).isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_weixin)).isChecked());
    }

    @Test
    public void weixinSendsASignedPrepayOrder() throws Exception {
        loggedIn("13800000006", "secret6");
        AlipayChargeActivity pay = Robolectric.buildActivity(AlipayChargeActivity.class).setup().get();
        // The previous request is kept so the wait below ends only once a new PayReq has been
        // sent.
        PayReq before = WXAPIFactory.lastRequest();
        click(pay.findViewById(R.id.ll_weixin));
        click(pay.findViewById(R.id.bt_alipay_submit));
        await(() -> WXAPIFactory.lastRequest() != before);
        PayReq req = WXAPIFactory.lastRequest();
        assertEquals(Constants.APP_ID, req.appId);
        assertEquals(Constants.MCH_ID, req.partnerId);
        assertTrue(req.prepayId, req.prepayId.startsWith("wx"));
        // Rebuilds the signing string with its keys in alphabetical order and API_KEY appended
        // last.
        String plain = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=" + req.partnerId
                + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp + "&key=" + Constants.API_KEY;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
        // %032X gives 32 uppercase hex digits with leading zeros kept, which is the form the sign
        // must match.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), req.sign);
        assertFalse(pay.isFinishing()); // the stand-in answers unpaid
    }

    @Test
    public void refusedOrdersShowWhy() throws Exception {
        AlipayChargeActivity pay = Robolectric.buildActivity(AlipayChargeActivity.class).setup().get();
        click(pay.findViewById(R.id.bt_alipay_submit));
        awaitToast("请先登录");
        click(pay.findViewById(R.id.ll_weixin));
        // The same toast text was already shown, so the toast count, not the text, tells when the
        // WeChat path has answered.
        int shown = ShadowToast.shownToastCount();
        click(pay.findViewById(R.id.bt_alipay_submit));
        await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("请先登录", toast());

        // Port 0 lets the system pick a free port, which is read back for serverUrl.
        HttpServer noOrder = HttpServer.create(new InetSocketAddress(0), 0);
        noOrder.createContext("/", exchange -> {
            // A result code of 0 with no order data, which the screen reports as a failed order.
            byte[] body = "{\"code\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noOrder.start();
        try {
            HttpClient.serverUrl = "http://localhost:" + noOrder.getAddress().getPort() + "/"; // answers without an order
            click(pay.findViewById(R.id.bt_alipay_submit));
            awaitToast("生成订单失败");
        } finally {
            // Stopped in finally so a failed wait does not leave the server running.
            noOrder.stop(0);
        }
    }

    @Test
    public void budgetDetailAndWithdrawPages() {
        AlipayChargeActivity pay = Robolectric.buildActivity(AlipayChargeActivity.class).setup().get();
        String base = "http://localhost:" + server.port() + "/";
        click(pay.findViewById(R.id.but_budget_detail));
        Intent budget = shadowOf(pay).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), budget.getComponent().getClassName());
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, budget).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // Budget details open CommonWebActivity, which loads a page under the test server's base
        // URL; the query string is not checked.
        assertTrue(url, url.startsWith(base + "car/rentcar/getBudgetDetail.html?"));
        click(pay.findViewById(R.id.imageview_withdraw));
        Intent withdraw = shadowOf(pay).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), withdraw.getComponent().getClassName());
        // The withdraw link is checked through the Intent's URL extra, without opening the web
        // screen.
        assertTrue(withdraw.getStringExtra("URL").startsWith(base + "car/rentcar/carryCash.html?"));
    }
}
