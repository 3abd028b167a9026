/*
 * Hosts the charging web page in a CommonBrowser and bridges it to Java under the name
 * FragmentGpsLocation for QR scanning, login, navigation and the DiDi page. loadUrl builds the
 * home URL from the stored coordinates and a signed mobile number, and records its host. The
 * WebView client uses that host to keep same-site links inside and hand other links to the system.
 * A scan result returns through onActivityResult and is loaded as a server URL in the last
 * finished page's WebView. Both browser buttons and the observable's charge refresh code reload
 * the home URL.
 */
package com.zenvafen.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenvafen.activity.LoginActivity;
import com.zenvafen.activity.R;
import com.zenvafen.activity.ScanQRCodeActivity;
import com.zenvafen.common.GeneralObservable;
import com.zenvafen.entity.SystemEntity;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.util.location.NaviLocationInit;
import com.zenvafen.view.webview.CommonBrowser;
import com.zenvafen.view.webview.MyWebViewClient;
import com.sdu.didi.openapi.DiDiWebActivity;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 *
 * 定位
 */
public class FragmentGpsLocation extends Fragment implements CommonBrowser.ControlListener, Observer {

    /**
     * Request code shared by the scanner and the login screen.
     */
    private static final int SCAN_QR = 1000;

    private View contentView;

    private CommonBrowser commonBrowser;

    private Context context;

    /**
     * Set in onPageFinished; onActivityResult loads scan URLs into it.
     */
    private WebView webView;

    /**
     * Time of the last accepted scan request, used for the 800 ms debounce.
     */
    private long mLastTime = 0;

    /**
     * Host of the last built home URL, compared in shouldOverrideUrlLoading.
     */
    private String appHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView =  inflater.inflate(R.layout.fragment_gps, null);
        context = contentView.getContext();
        initUI();
        return contentView;
    }

    private void initUI() {
        commonBrowser = (CommonBrowser) contentView.findViewById(R.id.common_browser);
        commonBrowser.setControlListener(this);
        commonBrowser.setWebViewClient(new MyWebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view,url,favicon);
                view.addJavascriptInterface(FragmentGpsLocation.this, "FragmentGpsLocation");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // A link to the same host, ignoring case, stays in this WebView; for example, the
                // app host written in upper case still returns false.
                if (host != null && appHost != null && host.equalsIgnoreCase(appHost)) {
                    return false;
                }
                // Other hosts, and URLs with no host such as tel:, go to the system; if no app can
                // open one, it is logged and still swallowed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                commonBrowser.setTitle(view.getTitle());
                webView = view;
            }
        });
        loadUrl();
    }

    private void loadUrl() {
        HttpClient httpClient = new HttpClient();
        httpClient.param("longitude", SystemEntity.getinstance().getLongitude());
        httpClient.param("latitude", SystemEntity.getinstance().getLatitude());
        httpClient.param("tsign", HttpClient.tSignGetMd5(UserInfoEntity.getInstance().getMobile()));
        String mdUrl = httpClient.getWebMd5("wx/app/index");
        appHost = Uri.parse(mdUrl).getHost();
        commonBrowser.loadURL(mdUrl);
    }

    /**
     * 扫描二维码充电
     */
    @JavascriptInterface
    public void getScanCamera() {

        // Ignores calls within 800 ms of the last accepted one; a second call 500 ms after the
        // first returns here, while a call at 900 ms opens the scanner.
        if (System.currentTimeMillis() - mLastTime < 800) {
            return;
        }

        mLastTime = System.currentTimeMillis();

        Intent intent = new Intent(context, ScanQRCodeActivity.class);
        startActivityForResult(intent, SCAN_QR);
    }

    /**
     * 登录界面
     */
    @JavascriptInterface
    public void getAppReload() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivityForResult(intent, SCAN_QR);
    }

    /**
     * 导航
     */
    @JavascriptInterface
    public void getAppGuide(String csname, String tolatitude, String tolongitude, String tobdlatitude, String tobdlongitude) {
        double myStartLatitude = Double.parseDouble(SystemEntity.getinstance().getLatitude());
        double myStartLongitude = Double.parseDouble(SystemEntity.getinstance().getLongitude());
        double myEndLatitude = Double.parseDouble(tolatitude);
        double myEndLongitude = Double.parseDouble(tolongitude);
        new NaviLocationInit(context, myStartLatitude, myStartLongitude,
                myEndLatitude, myEndLongitude);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK with a data Intent under this code runs this branch, including one from
        // the login screen, since both use SCAN_QR.
        if(requestCode == SCAN_QR && Activity.RESULT_OK == resultCode && data != null) {
            String scanResult =  data.getStringExtra("result");

            HttpClient httpClient = new HttpClient();
            httpClient.param("qrcodeResult", scanResult);
            // The raw scan text is sent as qrcodeResult to the server's scan page.
            String mdUrl = httpClient.getWebMd5("wx/charge/scanQrcode");
            webView.loadUrl(mdUrl);
        }
    }

    @Override
    public void rightButClick() {
        loadUrl();
    }

    @Override
    public void leftButClick() {
        loadUrl();
    }

    @Override
    public void update(Observable observable, Object data) {

        // Converting to a string and then calling parseInt means an Integer 1001 matches;
        // commonBrowser is null until onCreateView.
        if(data != null && GeneralObservable.REFRESH_CHARGE_WEB == Integer.parseInt(""+data) && commonBrowser != null){

            loadUrl();
        }
    }


    //加载滴滴打车Activity
    @JavascriptInterface
    public void openDidiActivity() {
        // A fresh empty map is passed on each call.
        DiDiWebActivity.showDDPage(context,new HashMap<String,String>());
    }
}
