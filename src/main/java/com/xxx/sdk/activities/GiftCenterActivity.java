/*
 * Shows a web page in a portrait WebView under a title bar, taking the page address and title from
 * the launching Intent's "url" and "title" extras. onCreate sets the layout before initWebView and
 * initTitleBar because both look their views up by name in it. Page start and finish events show
 * and hide SdkManager's loading dialog. Pages can call copyToClipboard through the JavaScript
 * object "platform", and JavaScript alerts become toasts.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AppUtil;
import app.ui.ResourceUtil;
import app.web.AlertChromeClient;
import app.web.AlertListener;
import xsdk.platform.core.common.web.FileDownloadListener;
import app.web.PageListener;
import app.web.PageWebViewClient;
import app.session.SdkManager;

public class GiftCenterActivity extends Activity {
    private WebView webView;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResourceId(this, "R.layout.x_usercenter_webview"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        Intent intent = getIntent();
        // Either extra may be absent; getStringExtra then gives null, and that null is passed on
        // unchanged to setText and loadUrl.
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        Log.d("XSDK", "user center title:" + title + ";url:"+url);
        initWebView();
        initTitleBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page still loading when the screen closes never reaches onPageFinished, so the dialog
        // is dismissed here as well.
        SdkManager.getInstance().dismissLoadingDialog();
    }

    private void initWebView() {
        webView = (WebView)ResourceUtil.findViewByName(this, "R.id.x_u_webaccount");
        // 启用JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // With no cache and no DOM storage, every load fetches the page again and the page cannot
        // keep localStorage data between visits.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        // Any page loaded in this WebView, including pages reached by links, sees ClipboardBridge
        // as the global object platform.
        webView.addJavascriptInterface(new ClipboardBridge(), "platform");
        PageListener pageListener = new PageListener() {
            @Override
            public void onPageStarted() {
                SdkManager.getInstance().showLoadingDialog(GiftCenterActivity.this, false);
            }

            @Override
            public void onPageFinished() {
                SdkManager.getInstance().dismissLoadingDialog();
            }
        };
        webView.setWebViewClient(new PageWebViewClient(pageListener));
        AlertListener alertListener = new AlertListener() {
            @Override
            public void onJsAlert(String msg, JsResult result) {
                ResourceUtil.showToast(GiftCenterActivity.this, msg);
                // Confirming the JsResult releases the script that is blocked on alert(); without
                // it the page would keep waiting.
                result.confirm();
            }
        };
        webView.setWebChromeClient(new AlertChromeClient(alertListener));
        webView.setDownloadListener(new FileDownloadListener(this));
        webView.loadUrl(url);
    }

    public class ClipboardBridge {
        @JavascriptInterface
        public void copyToClipboard(String content){
            Log.d("XSDK", "copyToClipboard:"+content);
            AppUtil.copyToClipboard(GiftCenterActivity.this, content);
            Toast.makeText(GiftCenterActivity.this, ResourceUtil.getString(GiftCenterActivity.this, "R.string.x_copy_success"), Toast.LENGTH_SHORT).show();
        }
    }

    private void initTitleBar(){
        RelativeLayout title_bar = (RelativeLayout)ResourceUtil.findViewByName(this,"R.id.x_u_titlebar");
        title_bar.setVisibility(View.VISIBLE);

        TextView titleText = (TextView)ResourceUtil.findViewByName(this, "R.id.x_u_title");
        titleText.setText(title);
        LinearLayout linearBack = (LinearLayout) ResourceUtil.findViewByName(this, "R.id.x_u_back");
        LinearLayout linearGoBack = (LinearLayout) ResourceUtil.findViewByName(this, "R.id.x_u_backgame");

        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the WebView history first and closes the screen only when
                // there is no earlier page; the x_u_backgame button always closes.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    closeActivity();
                }
            }
        });
        linearGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    private void closeActivity(){
        finish();
    }
}
