/*
 * Starts app-wide work at launch: it stores the device ID, starts location updates and runs a
 * server time check through a main-thread Handler. The check reports back through onSuccess or
 * onError, and each error queues the check again after ten seconds until one succeeds. On success
 * it fetches user data and, if no login has yet succeeded, the user detail. That detail result
 * either sets the login flag or clears the token in UserInfoEntity.
 */
package com.zenvafen.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.zenvafen.entity.HttpClientEntity;
import com.zenvafen.entity.SystemEntity;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpRequestCallBack;
import com.zenvafen.model.CommonModel;
import com.zenvafen.model.UserCenterModel;
import com.zenvafen.presenter.CommonPresenter;
import com.zenvafen.util.JsonAnalysis;
import com.zenvafen.util.location.MapLocation;
import com.zenvafen.viewinterface.RequestListener;

public class MyApplication extends Application implements RequestListener {

    private static MyApplication instance;
    private CommonPresenter commonPresenter = new CommonPresenter();
    private CommonModel commonModel = new CommonModel();
    private UserCenterModel userCenterModel = new UserCenterModel();


    @Override public void onCreate() {
        super.onCreate();
        // Set before the message is sent, since handleMessage reads instance to get the context.
        instance = this;
        // The message is only queued here; the looper runs it after onCreate returns, so init and
        // the location start happen first.
        handler.sendEmptyMessage(0);
        init();
        MapLocation mMapLocation = new MapLocation(this);
        mMapLocation.startLocation();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void init() {
        // 获取设备id
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId(); // 取出IMEI
        // 将设备id放入单例
        SystemEntity.getinstance().setImei(imei);

    }

    private void getUserDetail() {
        userCenterModel.getUserDetail(new HttpRequestCallBack<String>(false, getApplicationContext()) {
            @Override public void requestSuccess(HttpClientEntity<String> httpEntity) {
                JsonAnalysis.userDetail(httpEntity.getResponseInfo().result);
                UserInfoEntity.getInstance().setWheTherLoginSucceed(true);
            }

            @Override public void requestError(HttpClientEntity<String> e) {
                UserInfoEntity.getInstance().setToken("");
            }
        });
    }

    @Override public void onSuccess(String response) {
        // Drops any retry still queued by onError, so a success is not followed by another check.
        handler.removeMessages(0);
        commonModel.getUserData();

        if (!UserInfoEntity.getInstance().isWheTherLoginSucceed()) {
            getUserDetail();
        }
    }

    @Override public void onError(String errorMessage) {
        // 10000 ms, so a failing check is retried every ten seconds with no limit.
        handler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * Created during construction on the main thread, so it binds to the main looper; every
     * message, whatever its what value, triggers one check.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            commonPresenter.checkTime(instance.getApplicationContext(), MyApplication.this);
        }
    };

}
