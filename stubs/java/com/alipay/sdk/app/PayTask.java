// Stand-in for Alipay's PayTask (a billing service, not rebuilt here): pay() answers unpaid
// (6001, the user cancelled) unless a test's own call to answerStatus says otherwise
// (9000 paid, 4000 a system error).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String status = "6001";

    public PayTask(Activity activity) {
    }

    public static void answerStatus(String resultStatus) {
        status = resultStatus;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "")
                + "};result={" + ("9000".equals(status) ? orderInfo + "&success=\"true\"" : "") + "}";
    }
}
