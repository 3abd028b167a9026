// Stand-in for WeChat's WXAPIFactory (a billing service, not rebuilt here): its API keeps the last
// request it was handed and answers unpaid; no WeChat app is there to pay.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static PayReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                lastRequest = req;
                return false;
            }
        };
    }

    public static PayReq lastRequest() {
        return lastRequest;
    }
}
