/*
 * Shows the car rental web page in a banner browser and lets the page call back into Java under
 * the name FragmentCarRental. Through that bridge the page can open login, owner authentication,
 * the payment screen or navigation. Each of those screens is started for a result, and
 * onActivityResult then reloads the page or chains into owner authentication. The page URL carries
 * the stored latitude and longitude, and it is also rebuilt and reloaded when the shared
 * observable posts the rental refresh code.
 */
package com.zenvafen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenvafen.activity.AlipayChargeActivity;
import com.zenvafen.activity.LoginActivity;
import com.zenvafen.activity.OwnerAttestationActivity;
import com.zenvafen.activity.R;
import com.zenvafen.common.GeneralObservable;
import com.zenvafen.entity.SystemEntity;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.httpconnection.HttpClient;
import com.zenvafen.util.location.NaviLocationInit;
import com.zenvafen.view.webview.DiffBannerBrowser;
import com.zenvafen.view.webview.MyWebViewClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Observable;
import java.util.Observer;

/**
 *
 * 车辆租赁
 */
public class FragmentCarRental extends Fragment implements Observer{

    private View contentView;

    /**
     * Filled by ViewUtils.inject in onCreateView; it is null before that, which update checks for.
     */
    @ViewInject(R.id.costum_webview)
    private DiffBannerBrowser customWebView;

    private WebView webview;

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_car_rantal, null);
        context = contentView.getContext();

        ViewUtils.inject(this, contentView);
        customWebView.loadURL(loadURL());
        customWebView.setWebViewClient(new MyWebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view,url,favicon);
                webview = view;
                // Runs on every page start, adding the bridge again under the same name; only
                // methods marked JavascriptInterface are callable through it.
                view.addJavascriptInterface(FragmentCarRental.this, "FragmentCarRental");
                // The rental home page gets the distinct banner, and any other URL, such as a page
                // it links to, gets the plain browser banner.
                if (url.contains("car/rentcar/index.html")) {
                    customWebView.setDiffBanner();
                }
                else {
                    customWebView.setBrowserBanner();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                customWebView.setTitle(view.getTitle());
            }
        });

        return contentView;
    }

    /**
     * Builds the rental home URL from the current stored coordinates, so each reload picks up the
     * latest location.
     */
    private String loadURL() {
        HttpClient httpClient = new HttpClient();
        httpClient.param("latitude", SystemEntity.getinstance().getLatitude());
        httpClient.param("longitude", SystemEntity.getinstance().getLongitude());
        String mdUrl = httpClient.getWebMd5("car/rentcar/index.html");
        return mdUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 2000 is login, 1000 is owner authentication and 3000 is the payment
        // screen. A successful login with userAuth 0 opens owner authentication, and that screen's
        // return under 1000 reloads the page whatever its result.
        if(requestCode == 2000 && resultCode == Activity.RESULT_OK){

            if(UserInfoEntity.getInstance().getUserAuth() == 0){
                getAppUserAuthor();
            }
        }
        else if(requestCode == 1000) {
            customWebView.loadURL(loadURL());
        }
        else if(requestCode == 3000 && Activity.RESULT_OK == resultCode){
            customWebView.loadURL(loadURL());
        }
    }

    /**
     * 车主认证
     */
    @JavascriptInterface
    public void getAppUserAuthor() {
        Intent intent = new Intent(context, OwnerAttestationActivity.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * 登录界面
     */
    @JavascriptInterface
    public void getAppReloadAndAuthor() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivityForResult(intent, 2000);
    }

    /**
     * 订单
     */
    @JavascriptInterface
    public void getAppOrder() {
        Intent intent = new Intent(context, AlipayChargeActivity.class);
        startActivityForResult(intent, 3000);
    }

    /**
     * 导航
     */
    @JavascriptInterface
    public void getAppGuide(String csname, String tolatitude, String tolongitude, String tobdlatitude, String tobdlongitude) {
        // The start point comes from the stored location strings; these and the page's destination
        // strings must parse as doubles, or parseDouble throws.
        double myStartLatitude = Double.parseDouble(SystemEntity.getinstance().getLatitude());
        double myStartLongitude = Double.parseDouble(SystemEntity.getinstance().getLongitude());
        double myEndLatitude = Double.parseDouble(tolatitude);
        double myEndLongitude = Double.parseDouble(tolongitude);
        new NaviLocationInit(context, myStartLatitude, myStartLongitude,
                myEndLatitude, myEndLongitude);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The payload is turned into a string and then parsed, so an Integer 1000 matches; a
        // non-numeric payload makes parseInt throw.
        if(data != null && GeneralObservable.REFRESH_RENTCAR_WEB == Integer.parseInt(""+data) && customWebView != null){

            customWebView.loadURL(loadURL());
        }

    }
}
