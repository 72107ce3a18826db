/*
 * Game-facing entry point that forwards login, logout, payment, the exit dialog, game data and
 * activity lifecycle events to the SdkManager singleton. init first runs initApplication on the
 * activity's Application, then initialises SdkManager with the config and callbacks. onResume and
 * onPause together track daily play time in seconds: onResume stores the resume timestamp, and
 * onPause adds the elapsed seconds to the stored use time, restarting the count from the day start
 * when the day has changed. The float view is shown on onStart and onResume and hidden on onPause.
 */
package sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import app.log.Logger;
import app.model.GameInfo;
import app.model.PayOrder;
import app.session.SdkManager;
import app.common.DateUtils;
import app.common.PermissionManager;

import sdk.callback.ExitListener;
import sdk.callback.LoginCallback;
import sdk.callback.LogoutListener;
import sdk.callback.OrderCallback;
import sdk.callback.PayCallback;

import java.util.Date;

public class PlatformSdk {
    private static PlatformSdk instance;

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static PlatformSdk getInstance() {
        if (instance == null) {
            instance = new PlatformSdk();
        }
        return instance;
    }

    public void destroy() {
        Logger.info("XSDK", "destroy");
        SdkManager.getInstance().removeFloatViewSafe();
    }

    public void showExitDialog(Activity context, final ExitListener listener) {
        SdkManager.getInstance().showExitDialog(context, listener);
    }

    //初始化，传入sdk配置信息及回调
    public void init(Activity context, SdkContext sdkContext, PayCallback initListener, LogoutListener logoutListener) {
        Logger.debug("XSDK", "XPlatform init");
        // A failure inside initApplication is logged and does not stop the SdkManager
        // initialisation below.
        try {
            initApplication(context.getApplication());
        } catch (Exception e) {
            Logger.error("XSDK", e.toString());
        }
        SdkManager.getInstance().init(context, sdkContext, initListener, logoutListener);
    }

    //登录
    public void login(LoginCallback callback) {
        SdkManager.getInstance().login(callback);
    }

    //退出登录
    public void logout() {
        SdkManager.getInstance().logout();
    }

    //游戏界面生命周期事件
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    //application初始化
    public void initApplication(Application application) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android N and later, installs a VM policy built with no checks enabled,
                // replacing any VM policy set earlier.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkManager.getInstance().initApplication(application);
    }

    //申请权限后回调
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().handleRequestResult(context, requestCode, permissions, grantResults);
    }

    public void onPause() {
        Logger.info("XSDK", "pause");
        SdkManager.getInstance().hideFloatView();
        int resumeTime = SdkManager.getInstance().getResumeTime();
        int useTime = SdkManager.getInstance().getUseTime();
        long currentTime = System.currentTimeMillis() / 1000;
        // Worked example: resumed at 1000 s and paused at 1600 s with 300 s already stored gives a
        // total of 600 + 300 = 900.
        long nowUse = currentTime - resumeTime;
        int total = (int) nowUse + useTime;
        // resumeTime is in seconds, so both values are scaled back to milliseconds before the
        // same-day comparison.
        if (!DateUtils.isSameDay(new Date(resumeTime * 1000L), new Date(currentTime * 1000))) {
            Logger.debug("XSDK", "不是同一天");
            // Across midnight the earlier stored time is dropped, and only the seconds since
            // DateUtils' day start for the current time are counted.
            total = (int) (currentTime - DateUtils.getDayStart(currentTime * 1000) / 1000);
        }
        Logger.debug("XSDK", "useTime:" + total);
        SdkManager.getInstance().saveUseTime(total);
    }

    //支付
    public void pay(Activity context, PayOrder po, OrderCallback callback) {
        SdkManager.getInstance().pay(context, po, callback);
    }

    public void onResume() {
        Logger.info("XSDK", "resume");
        SdkManager.getInstance().showFloatView();
        long resumeTime = System.currentTimeMillis();
        // Stored in seconds as an int, which is the unit onPause reads it back in.
        SdkManager.getInstance().saveResumeTime((int) (resumeTime / 1000));
    }

    public void onStart() {
        SdkManager.getInstance().showFloatView();
    }

    //提交游戏数据
    public void submitGameData(final Activity context, final GameInfo info, PayCallback callback) {
        SdkManager.getInstance().submitGameData(context, info, callback);
    }

}
