/*
 * Shows the user-center web pages in a portrait WebView and lets them drive the SDK through the
 * WebBridge object exposed as "platform": reading stored login records, binding or switching login
 * type, logging out, copying text and buying coins. It takes "title" and "url" from the Intent and
 * ties the loading dialog to page loads. It registers itself as LoginManager's listener, so a
 * login started by bindLoginWithType comes back to onSuccess, which binds the account and reloads
 * the page. The help button fetches help data first, keeps it in helpData and then loads the
 * help-center page, which reads the data back through getHelpData.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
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

import sdk.callback.LoginCallback;
import sdk.callback.OrderCallback;
import sdk.callback.TokenCallback;
import app.log.Logger;
import app.ui.AppUtil;
import app.ui.ResourceUtil;
import app.web.AlertChromeClient;
import app.web.AlertListener;
import xsdk.platform.core.common.web.FileDownloadListener;
import app.web.PageListener;
import app.web.PageWebViewClient;
import sdk.core.pay.ApiUrls;
import sdk.core.pay.PayChannel;
import app.login.LoginListener;
import app.login.LoginManager;
import app.login.UserInfo;
import app.session.AccountStore;
import app.session.HelpManager;
import app.session.SdkManager;
import app.model.LoginRecord;
import app.model.PayOrder;
import xsdk.pay.google.PayManager;

import java.util.List;

import org.json.JSONArray;

public class UserCenterActivity extends Activity implements LoginListener {
    private String url;
    private WebView webView;
    private String title;
    /**
     * Stays null until the help button's request succeeds; getHelpData returns whatever is here at
     * the moment it is called.
     */
    private String helpData; // getHelpData接口的返回数据，给帮助中心使用
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getResourceId(this, "R.layout.x_usercenter_webview"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        Log.d("XSDK", "user center title:" + title + ";url:" + url);
        initWebView();
        initTitleBar();

        // Registered last in onCreate, so the results of logins started by bindLoginWithType reach
        // this activity's onSuccess and onFailed.
        LoginManager.getInstance().setListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkManager.getInstance().dismissLoadingDialog();
    }

    private void initWebView() {
        webView = (WebView) ResourceUtil.findViewByName(this, "R.id.x_u_webaccount");
        // 启用JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);

        // The static setter exists only from API 19, hence the check; it applies to every WebView
        // in the process, not just this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // 绑定接口
        webView.addJavascriptInterface(new WebBridge(), "platform");
        PageListener pageListener = new PageListener() {
            @Override
            public void onPageStarted() {
                SdkManager.getInstance().showLoadingDialog(UserCenterActivity.this, false);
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
                ResourceUtil.showToast(UserCenterActivity.this, msg);
                result.confirm();
            }
        };
        webView.setWebChromeClient(new AlertChromeClient(alertListener));
        webView.setDownloadListener(new FileDownloadListener(this));
        webView.loadUrl(url);
    }

    /**
     * Page script calls these as platform.name(...). They run on the WebView's background thread,
     * and their arguments and return values are limited to types JavaScript can pass, such as int
     * and String.
     */
    public class WebBridge {
        @JavascriptInterface
        public void openLoginWithType(int loginType) {
            SdkManager.getInstance().setUcLoginType(loginType);
            finish();
        }

        // 返回帮助中心数据
        @JavascriptInterface
        public String getHelpData() {
            // Also dismisses the loading dialog, and returns null when no help data has been
            // fetched yet.
            SdkManager.getInstance().dismissLoadingDialog();
            return helpData;
        }

        // 获取用户信息
        @JavascriptInterface
        public String getUserInfo() {
            // Each stored LoginRecord becomes one JSON object in an array, so the page gets "[]"
            // when there are no records. Any exception, including one from a null list, makes the
            // method return an empty string instead.
            List<LoginRecord> records = AccountStore.getInstance().getUserCenterList(UserCenterActivity.this);
            try {
                JSONArray recordsJson = new JSONArray();
                for (LoginRecord record : records) {
                    recordsJson.put(record.toJson());
                }
                Log.e("XSDK", "getUserInfo======" + recordsJson.toString());
                return recordsJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        // 绑定类型修改
        @JavascriptInterface
        public void bindLoginWithType(int loginType) {
            // 登录绑定
            LoginManager.getInstance().login(UserCenterActivity.this, loginType);
        }

        // 退出当前账号
        @JavascriptInterface
        public void logout() {
            try {
                // 退出登录
                SdkManager.getInstance().logout();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void copyToClipboard(String content){
            Log.d("XSDK", "copyToClipboard:"+content);
            AppUtil.copyToClipboard(UserCenterActivity.this, content);
            Toast.makeText(UserCenterActivity.this, ResourceUtil.getString(UserCenterActivity.this, "R.string.x_copy_success"), Toast.LENGTH_LONG).show();
        }

        // 获取系统语言
        @JavascriptInterface
        public String getSystemLanguage(){
            return AppUtil.getLanguage();
        }

        @JavascriptInterface
        public void payForCoin(String payInfo){
            Log.d("XSDK", "now to pay for coin.params:"+payInfo);
            try {
                // payInfo holds four comma-separated fields: channel index, product id, price and
                // count. Example: "0,coin_100,0.99,100" gives channel 0, product coin_100, price
                // 0.99 and count 100. Too few fields, a non-numeric part or a null string lands in
                // the catch, which prints the error and dismisses the loading dialog.
                String[] infoList = payInfo.split(",");
                int channelIndex = Integer.valueOf(infoList[0]);
                String productId = infoList[1];
                float realPrice = Float.valueOf(infoList[2]) ;
                int count = Integer.valueOf(infoList[3]);
                startPay(channelIndex, productId, realPrice, count);
            } catch (Exception e) {
                e.printStackTrace();
                SdkManager.getInstance().dismissLoadingDialog();
            }
        }

    }

    /**
     * Requires a current user in AccountStore; otherwise it shows x_pay_login_tip and returns
     * before any dialog appears. The pay listener is set on SdkManager before PayManager.startPay
     * so results come back to this screen, and its callbacks only show a toast or a message.
     */
    private void startPay(int channelIndex, String productId, float realPrice, int count){
        if (AccountStore.getInstance().getCurrentUser() == null) {
            ResourceUtil.showMessage(this, "R.string.x_pay_login_tip");
            return;
        }

        SdkManager.getInstance().showLoadingDialog(this, true);
        SdkManager.getInstance().setPayListener(new OrderCallback() {
            @Override
            public void onFailed(int code, final String msg) {
                Log.d("XSDK", "pay failed. msg:"+msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserCenterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(String orderId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceUtil.showMessage(UserCenterActivity.this, "R.string.x_pay_suc");
                    }
                });
            }
        });

        PayOrder order = new PayOrder();
        // The price becomes whole hundredths, rounded: 0.99 gives 99, and 4.999 gives 500 because
        // 499.9 rounds up.
        int orderPrice = Math.round(realPrice * 100);
        order.setPrice(orderPrice);
        order.setProductId(productId);

        // Both strings are format patterns filled with count, so each needs a placeholder that
        // takes an int, such as %d. The count also goes into the order's extra field as text.
        String productName = ResourceUtil.getString(this, "R.string.x_xcoin_product_name");
        productName = String.format(productName, count);
        String productDes = ResourceUtil.getString(this, "R.string.x_xcoin_product_desc");
        productDes = String.format(productDes, count);
        order.setProductName(productName);
        order.setProductDesc(productDes);
        order.setExtra(count+"");
        order.setPayNotifyUrl("none");

        // channelIndex picks a PayChannel by declaration order. An index outside values() throws
        // ArrayIndexOutOfBoundsException, which reaches payForCoin's catch and dismisses the
        // dialog shown above.
        PayChannel payChannel = PayChannel.values()[channelIndex];
        PayManager.getInstance().startPay(this, order, 2, payChannel);
    }

    private void initTitleBar(){
        RelativeLayout title_bar = (RelativeLayout)ResourceUtil.findViewByName(this,"R.id.x_u_titlebar");
        title_bar.setVisibility(View.VISIBLE);

        titleView = (TextView)ResourceUtil.findViewByName(this, "R.id.x_u_title");
        titleView.setText(title);
        LinearLayout linearBack = (LinearLayout) ResourceUtil.findViewByName(this, "R.id.x_u_back");
        LinearLayout linearHelp = (LinearLayout) ResourceUtil.findViewByName(this, "R.id.x_u_kefu");

        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original title is put back because the help button replaces it; with no
                // history left, the screen closes.
                if(webView.canGoBack()){
                    webView.goBack();
                    titleView.setText(title);
                }else{
                    closeActivity();
                }
            }
        });
        linearHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cleared by the help page's load or its getHelpData call, or at
                // once if the request fails.
                SdkManager.getInstance().showLoadingDialog(UserCenterActivity.this, true);
                HelpManager.getInstance().getHelpData(UserCenterActivity.this, new TokenCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // helpData is stored before the page switch so the help-center page finds
                        // it when it calls getHelpData. The title and WebView changes are posted
                        // to the UI thread.
                        helpData = json;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String helpTitle = ResourceUtil.getString(UserCenterActivity.this, "R.string.x_help_center");
                                titleView.setText(helpTitle);
                                webView.loadUrl(ApiUrls.buildUrl("/xsuc/help-center/"));
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        SdkManager.getInstance().dismissLoadingDialog();
                    }
                });
            }
        });
    }

    private void closeActivity(){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("XSDK", "UserCenterActivity onActivityResult");
        // Results from activities started here, such as those for binding or paying, are forwarded
        // unchanged to SdkManager.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A binding login that fails only gets a toast; the page is not reloaded.
     */
    @Override
    public void onFailed(int code, String error) {
        // 错误回调处理
        Logger.debug("XSDK", "loginFailed:"+"code:"+code+"\n"+"error:"+error);
        Toast.makeText(this, "login failed:"+error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike LoginActivity, this binds the provider login to the signed-in account through
     * bindUserInfo. Either outcome dismisses the loading dialog and reloads the page so it shows
     * the current binding state; only a failure shows its message.
     */
    @Override
    public void onSuccess(UserInfo loginResult) {
        Logger.debug("XSDK", "bindSuccess:"+loginResult.toString());
        // SDK登录
        app.session.LoginManager.getInstance().bindUserInfo(this, loginResult, new LoginCallback() {
            @Override
            public void onFailed(final int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("XSDK", "bind failed");
                        SdkManager.getInstance().dismissLoadingDialog();
                        webView.reload();
                        Toast.makeText(UserCenterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(final String uid, final String userName, final String token, final int userType, final boolean isNewUser) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("XSDK", "bind success name:"+userName);
                        SdkManager.getInstance().dismissLoadingDialog();
                        webView.reload();
                    }
                });
            }
        });
    }
}
