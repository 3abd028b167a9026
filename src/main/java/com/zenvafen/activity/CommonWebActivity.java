/*
 * Shows the address passed in the "URL" extra inside a CommonWebView and replaces the header title
 * with the page title after each load finishes. Both header buttons close the activity.
 */
package com.zenvafen.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.zenvafen.view.webview.CommonBrowser;
import com.zenvafen.view.webview.CommonWebView;
import com.zenvafen.view.webview.MyWebViewClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 通用url界面
 * @ClassName: CommonWebActivity 
 *
 */
public class CommonWebActivity extends MyBaseActivity implements CommonBrowser.ControlListener {
    private String URL = "";
    @ViewInject(R.id.common_browser)
    private CommonWebView commonBrowser;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        ViewUtils.inject(this);
        // getStringExtra gives null when the caller passed no "URL" extra, replacing the empty
        // default.
        URL = getIntent().getStringExtra("URL");
        commonBrowser.loadURL(URL);
        commonBrowser.setControlListener(this);
        commonBrowser.setWebViewClient(new MyWebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                webView = view;
                super.onPageFinished(view, url);
                commonBrowser.setTitle(view.getTitle());
            }
        });
    }

    @Override
    public void rightButClick() {
        finish();
    }

    @Override
    public void leftButClick() {
        finish();
    }
}
