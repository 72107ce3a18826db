/*
 * Facade the game calls into. It holds the current Activity, the parsed SdkConfig and the
 * listeners for init, login, pay and logout, and routes results back to them. init loads raw
 * properties into SdkConfig, asks for the phone-state permission, and then registers the device
 * through LoginManager whether or not the permission was granted. login picks between the login
 * screen, a tourist login and an auto-login dialog. The pay and login flows share an operating
 * flag and a timestamp that drop repeat requests within one second; the result callbacks clear the
 * flag and deliver the outcome. Most methods use the stored activity, so init must run first.
 */
package app.session;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.ads.identifier.AdvertisingIdClient;
import androidx.ads.identifier.AdvertisingIdInfo;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.xxx.sdk.activities.LoginActivity;

import sdk.core.SdkContext;
import sdk.core.async.AsyncHttp;
import app.log.Logger;
import app.ui.AppUtil;
import app.ui.ResourceUtil;
import app.ui.SpUtil;
import sdk.core.pay.PayChannel;
import app.dialog.AutoLoginDialog;
import app.dialog.ExitDialog;
import app.dialog.ProgressDialog;
import sdk.callback.ExitListener;
import sdk.callback.LoginCallback;
import sdk.callback.LogoutListener;
import sdk.callback.OrderCallback;
import sdk.callback.PayCallback;
import app.login.LoginHelper;
import app.model.GameInfo;
import app.model.PayOrder;
import app.model.SdkConfig;
import app.model.SimpleUser;
import xsdk.pay.google.PayManager;
import app.common.PermissionManager;

import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executor;

public class SdkManager {

    private Activity activity;
    private Application application;

    private boolean floatViewEnabled = true; // 浮标是否显示
    private boolean autoLoginEnabled = true; // 自动登录是否启用
    private ProgressDialog loadingDialog;

    private int retryCount = 0;
    private int screenMode = 0;

    public String sessionId; // 当前会话Id
    private SdkConfig sdkConfig;

    private LoginCallback loginListener;
    private PayCallback initListener;
    private OrderCallback payListener;
    private LogoutListener logoutListener;


    /**
     * Shared by pay and login: set when either one starts, and cleared by onLoginSuccess,
     * onLoginFailed, onPaySuccess and onPayFailed. It is volatile so that a write made on one
     * thread is seen by the next check on another.
     */
    private volatile boolean operating = false; // 正在处理相关事件
    /**
     * A new request is dropped only while operating is true and the previous start was at most
     * 1000 ms ago. Example: a start at t=5000 and a retry at t=5800 give delta 800, so the retry
     * is ignored; a retry at t=6100 gives 1100 and proceeds even if the flag was never cleared.
     */
    private long lastOperationTime = 0;
    /**
     * A non-zero value makes the next login open LoginActivity with this type; login then resets
     * it to 0.
     */
    private int ucLoginType = 0;
    private static SdkManager instance;

    public static SdkManager getInstance() {
        if (null == instance)
            instance = new SdkManager();
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("XSDK", "onActivityResult: requestCode=" + requestCode + "    resultCode=" + resultCode);
        // Forwards to app.login.LoginManager, a different class from the LoginManager in this
        // package.
        app.login.LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logger and AsyncHttp are set up here, before any request is made. Errors from the Facebook
     * SDK setup are caught and printed, so they do not stop the rest of startup.
     */
    public void initApplication(Application application) {
        this.application = application;
        Logger.init(application);
        AsyncHttp.getInstance().init();
        try{
            FacebookSdk.sdkInitialize(getApplication().getApplicationContext());
            AppEventsLogger.activateApp(getApplication());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks run in this order: callback, network, logged-in user, the three product fields, then
     * the duplicate guard. With no user it shows a tip and starts login with the stored
     * loginListener instead of paying. An empty product field reports code 1. Only after every
     * check passes are the operating flag, the timestamp and payListener set; the result comes
     * back through onPaySuccess or onPayFailed.
     */
    public void pay(final Activity activity, PayOrder order, OrderCallback callback) {

        if (callback == null) {
            Logger.error("XSDK", "ISDKPayListener can not be null");
            return;
        }

        if (!AppUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, ResourceUtil.getString(activity, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (AccountStore.getInstance().getCurrentUser() == null) {
            ResourceUtil.showMessage(activity, "R.string.x_pay_login_tip");
            login(loginListener);
            return;
        }

        if (TextUtils.isEmpty(order.getProductId())) {
            Logger.error("XSDK", "productID can not be empty. please fix it");
            callback.onFailed(1, "productID can not be empty");
            return;

        }

        if (TextUtils.isEmpty(order.getProductName())) {
            Logger.error("XSDK", "productName can not be empty. please fix it");
            callback.onFailed(1, "productName can not be empty");
            return;
        }

        if (TextUtils.isEmpty(order.getProductDesc())) {
            Logger.error("XSDK", "productDesc can not be empty. please fix it");
            callback.onFailed(1, "productDesc can not be empty");
            return;
        }

        if (operating) {
            long delta = System.currentTimeMillis() - lastOperationTime;
            if (delta <= 1000) {
                Logger.warn("XSDK", "login is operating. please don't do it again.");
                return;
            }
        }

        lastOperationTime = System.currentTimeMillis();
        operating = true;
        this.payListener = callback;

        // GOOGLE PAY
        PayManager.getInstance().startPay(activity, order, 1, PayChannel.GOOGLE_PAY);

    }

    /**
     * payListener is cleared after use, so a repeated or late result cannot reach the same
     * callback twice.
     */
    public void onPayFailed(int code, String msg) {
        operating = false;
        SdkManager.getInstance().dismissLoadingDialog();
        if (payListener != null) {
            Logger.error("XSDK", "payFailCallback listener code:" + code + "---msg:" + msg);
            payListener.onFailed(code, msg);
        } else {
            Logger.error("XSDK", "payFailCallback listener null");
        }
        payListener = null;
    }

    public void onPaySuccess(String orderId) {
        operating = false;
        SdkManager.getInstance().dismissLoadingDialog();
        if (payListener != null) {
            payListener.onSuccess(orderId);
        }
        payListener = null;
    }

    /**
     * Stored through SpUtil with the saved activity as context, so init must have set it.
     */
    public void saveUseTime(int useTime) {
        SpUtil.putInt(activity, "useTime", useTime);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setFloatViewEnabled(boolean enable) {
        this.floatViewEnabled = enable;
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
    }


    public void setOperating(boolean operating) {
        this.operating = operating;
    }

    public void setPayListener(OrderCallback payListener) {
        this.payListener = payListener;
    }

    public void saveResumeTime(int resumeTime) {
        SpUtil.putInt(activity, "resumeTime", resumeTime);
    }

    private void showFloatWindow(Activity activity) {
        try {
            FloatView.getInstance().showFloatView(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before login it only logs and returns; onLoginSuccess calls it again once a user exists.
     */
    @SuppressLint("NewApi")
    public void showFloatView() {
        if (activity == null) {
            Logger.error("XSDK", "showFloatView failed. context is null");
            return;
        }
        if(AccountStore.getInstance().getCurrentUser()==null){
            Logger.warn("XSDK","floatview will be showed after login");
            return;
        }
        Logger.debug("XSDK","now to show float view...");
        showFloatWindow(activity);
    }


    /**
     * Any existing dialog is dismissed and replaced, so only one loading dialog is held at a time.
     * It cannot be cancelled by the user; dismissLoadingDialog hides it, and the pay result
     * callbacks call that method.
     */
    public void showLoadingDialog(Context context, boolean withMask) {
        if (loadingDialog != null) {
            dismissLoadingDialog();
            loadingDialog = null;
        }
        if(withMask){
            loadingDialog = new ProgressDialog(context, ResourceUtil.getResourceId(context, "R.style.x_dialog_with_mask"));
        }else{
            loadingDialog = new ProgressDialog(context);
        }

        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void submitGameData(Activity context, GameInfo gameInfo, PayCallback callback) {
        LoginManager.getInstance().submitGameData(context,gameInfo,callback);
    }

    /**
     * Clears the current user and hides the float view. Login is reopened only when a logout
     * listener was registered.
     */
    public void onMenuSwitch() {
        autoLoginEnabled = false;
        AccountStore.getInstance().setCurrentUser(null);
        hideFloatView();
        if (logoutListener != null) {
            Logger.error("XSDK", "MenuSwitch");
            logoutListener.onLogout();
            login(loginListener);
        }
    }

    /**
     * The type is consumed by the login call inside logout, which opens LoginActivity with it.
     */
    public void setUcLoginType(int type) {
        this.ucLoginType = type;
        logout();
    }

    public void removeFloatViewSafe() {
        try {
            FloatView.getInstance().removeFloatView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void showExitDialog(Activity activity, ExitListener exitListener) {
        ExitDialog exitDialog = new ExitDialog(activity, ResourceUtil.getResourceId(activity, "R.style.X_AlertDialog_Exit"));
        exitDialog.setCallback(exitListener);
    }

    //Getters
    public Activity getActivity() {
        return this.activity;
    }

    public int getUseTime() {
        return SpUtil.getInt(activity, "useTime", 0);
    }

    public Application getApplication() {
        return application;
    }

    public int getScreenMode() {
        return screenMode;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Returns an empty string until init has created the config.
     */
    public String getGoogleClientId() {
        if (sdkConfig == null)
            return "";
        return sdkConfig.getGoogleClientId();
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public int getResumeTime() {
        return SpUtil.getInt(activity, "resumeTime", 0);
    }

    public void hideFloatView() {
        FloatView.getInstance().hideFloatView();
    }

    /**
     * Does nothing unless the dialog is showing. Exceptions thrown by dismiss are printed and
     * swallowed, and the reference is kept for the next showLoadingDialog call.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs once the permission request ends, whatever its outcome. Results are moved to the UI
     * thread before they reach initListener. An exception thrown by initListener.onSuccess is
     * turned into onFailed(4).
     */
    private void doInit() {
        Logger.debug("XSDK","SdkManager doInit");
        LoginManager.getInstance().init(activity, new PayCallback() {
            @Override
            public void onFailed(final int code) {
                Logger.debug("XSDK","SdkManager doInit onFailed:"+code);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initListener != null) {
                            initListener.onFailed(code);
                        }
                    }
                });

            }

            @Override
            public void onSuccess() {
                Logger.debug("XSDK","SdkManager doInit onSuccess");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.debug("XSDK", "init sms suc");
                            if (initListener != null)

                                initListener.onSuccess();

                        } catch (Exception e) {
                            if (initListener != null)
                                initListener.onFailed(4);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The activity is stored first because loading the properties and every later step use it. If
     * the properties fail to load, onFailed(2) is reported, but init still goes on and builds
     * SdkConfig with null params. With no network it shows a toast and returns without calling
     * initListener. Otherwise doInit runs after the permission prompt.
     */
    public void init(Activity activity, SdkContext sdkContext, PayCallback initListener, LogoutListener logoutListener) {

        Logger.debug("XSDK", "SdkManager init");

        this.activity = activity;
        Properties params = null;
        try {
            params = ResourceUtil.loadProperties(activity, "R.raw.x_params");
        } catch (Exception e) {
            Logger.errorWithThrowable("XSDK", "init:", e);
            initListener.onFailed(2);
        }
        this.sdkConfig = new SdkConfig(sdkContext, params);
        this.initListener = initListener;
        this.logoutListener = logoutListener;
        // Each init gets a new random session id and resets the stored use time to 0.
        this.setSessionId("" + UUID.randomUUID());
        this.saveUseTime(0);

        try {


            if (!AppUtil.isNetworkAvailable(activity)) {
                Toast.makeText(activity, ResourceUtil.getString(activity, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
                return;
            }

            PermissionManager.getInstance().requestPermissions(activity, 100002, new PermissionManager.PermissionCallback() {

                @Override
                public void onFailed() {
                    Logger.debug("XSDK", "read phone request failed");
                    doInit();
                }

                @Override
                public void onSuccess(int requestCode) {
                    Logger.debug("XSDK", "read phone permission request success");
                    doInit();
                }
            }, Manifest.permission.READ_PHONE_STATE);

        } catch (Exception e) {
            Logger.errorWithThrowable("XSDK", "init", e);
            initListener.onFailed(3);
        }

    }

    /**
     * Returns early when an advertising id is already stored. The inline Executor runs the
     * callback on whichever thread completes the future. Failures are ignored, so the stored id
     * stays empty and a later call tries again.
     */
    public void fetchAdvertisingId(final Context context) {
        String gaid = AccountStore.getInstance().getGoogleAid(context);
        if (!TextUtils.isEmpty(gaid))
            return;

        if (AdvertisingIdClient.isAdvertisingIdProviderAvailable(context)) {
            Futures.addCallback(
                    AdvertisingIdClient.getAdvertisingIdInfo(context),
                    new FutureCallback<AdvertisingIdInfo>() {
                        @Override
                        public void onSuccess(AdvertisingIdInfo adInfo) {
                            String googlePlayAdId = adInfo.getId();
                            AccountStore.getInstance().setGoogleAid(context, googlePlayAdId);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    },
                    new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            command.run();
                        }
                    });
        }

    }

    /**
     * Reports enabled while the config or its context is still missing; only once both exist does
     * the context's flag decide.
     */
    public boolean isSdkEnabled() {
        if (sdkConfig == null) {
            return true;
        }

        if (sdkConfig.getContext() == null)
            return true;

        return sdkConfig.getContext().isEnabled();
    }

    public boolean isLoggedIn() {
        return AccountStore.getInstance().getCurrentUser() != null;
    }


    /**
     * Checks run in this order: network, recording the listener, config readiness, then the 1000
     * ms duplicate guard. A pending ucLoginType opens LoginActivity with that type. A tourist
     * account goes to LoginHelper.startLogin. Auto login being off, no saved user, or a user
     * already logged in opens LoginActivity. Otherwise an AutoLoginDialog offers the saved
     * account, with an option to switch accounts.
     */
    public void login(final LoginCallback loginListener) {

        if (!AppUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, ResourceUtil.getString(activity, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
            return;
        }


        // Stored before the remaining checks, so onLoginSuccess, onLoginFailed and later re-logins
        // from pay, switch or logout use this listener.
        this.loginListener = loginListener;

        if (!sdkConfig.isReady()) {
            Logger.error("XSDK", "sdk init fail");
            Toast.makeText(activity, ResourceUtil.getString(activity, "R.string.x_no_init"), Toast.LENGTH_SHORT).show();
            loginListener.onFailed(1,"init failed");
            return;
        }


        if (operating) {
            long delta = System.currentTimeMillis() - lastOperationTime;
            if (delta <= 1000) {
                Logger.warn("XSDK", "login is operating. please don't do it again.");
                return;
            }
        }

        operating = true;
        lastOperationTime = System.currentTimeMillis();
        SimpleUser user = AccountStore.getInstance().getActiveUser(activity);
        if (ucLoginType != 0) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("ucLoginType", ucLoginType);
            activity.startActivity(intent);
            ucLoginType = 0;
        }else if(AccountStore.getInstance().isTouristLogin(activity)){
            Logger.error("XSDK","\u5224\u65b7\u662f\u5426\u9759\u9ed8\u767b\u5f55");
            LoginHelper.getInstance().startLogin(activity);
        }else if (!autoLoginEnabled || user == null || isLoggedIn()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        } else {
            Logger.debug("XSDK",user.toString());
            AutoLoginDialog dialog = new AutoLoginDialog();
            dialog.setAccountInfo(user);
            dialog.setChangeAccountListener(new AutoLoginDialog.AccountChangeListener() {

                @Override
                public void onChangeAccount() {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            });
            FragmentTransaction transaction =  activity.getFragmentManager().beginTransaction();
            transaction.add(dialog, "AutoLoginDialog");
            // commitAllowingStateLoss still adds the dialog after the activity has saved its
            // state, where commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Turns auto login off, so the next login call opens LoginActivity instead of the auto-login
     * dialog.
     */
    public void onLoginFailed(final int code , final String msg) {
        operating = false;
        autoLoginEnabled = false;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onFailed(code,msg);
                }
            }
        });
    }

    /**
     * Keeps the user both as the temporary user and as the persisted login user, and turns auto
     * login back on. On the UI thread it notifies the listener with newUser set to false and shows
     * the float view. Billing starts after that is posted.
     */
    public void onLoginSuccess(final String userId, final String userName, final String token, final int loginType) {
        operating = false;
        autoLoginEnabled = true;

        AccountStore.getInstance().setTemporaryUser(userId, userName,
                token, loginType);

        AccountStore.getInstance().saveLoginUser(activity, userId, userName,
                token, loginType, true);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loginListener.onSuccess(userId, userName, token, loginType,false);
                showFloatView();
            }
        });

        PayManager.getInstance().startBilling();
    }

    /**
     * Performs the same reset as onMenuSwitch, but calls login whether or not a logout listener
     * exists.
     */
    public void logout() {
        autoLoginEnabled = false;
        AccountStore.getInstance().setCurrentUser(null);
        hideFloatView();
        if (logoutListener != null)
            logoutListener.onLogout();
        login(loginListener);
    }
}
