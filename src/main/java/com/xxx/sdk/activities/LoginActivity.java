/*
 * Hosts the login screen, where several pages live in one layout and one is visible at a time;
 * currentPage holds the resource name of the visible page. Buttons hand a numeric login type to
 * LoginManager, which reports back through onSuccess or onFailed because this activity registers
 * itself as its listener. A successful provider login is exchanged for a session through
 * app.session.LoginManager.requestLoginToken, and finishLogin passes the stored uid, name and
 * token to SdkManager and AccountStore before closing. Page switches go through LoginHandler
 * messages, and lifecycle, permission and activity-result calls are forwarded to LoginManager,
 * PermissionResultHandler and SdkManager.
 */
package com.xxx.sdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import sdk.callback.CancelConfirmListener;
import sdk.callback.LoginCallback;
import app.log.Logger;
import app.permission.PermissionResultHandler;
import app.ui.ResourceUtil;
import app.login.LoginListener;
import app.login.LoginManager;
import app.login.UserInfo;
import app.session.AccountStore;
import app.session.SdkManager;
import app.dialog.ConfirmDialog;
import xsdk.platform.core.view.DialogContainerView;

import java.lang.ref.WeakReference;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements LoginListener {

    /**
     * Holds one of the ResourceNames id strings. showInitialPage sets it first, navigateForward
     * and navigateBack change it, and onBackPressed compares it. It stays null until message 1 has
     * been handled.
     */
    private String currentPage;

    /**
     * The left-hand animations serve forward moves and the right-hand ones serve backward moves;
     * all four share animationListener.
     */
    private Animation appearLeftAnim;
    private Animation disappearLeftAnim;
    private Animation appearRightAnim;
    private Animation disappearRightAnim;

    /**
     * saveLoginInfo fills these from the token request's result and finishLogin reads them. Until
     * then they hold null or 0, and whatever they hold when finishLogin runs is what gets
     * reported.
     */
    private String userId;
    private String userName;
    private String token;
    private UserInfo loginResult;
    private int loginType;
    private LoginHandler loginHandler;

    @SuppressLint({"InlinedApi", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        // FLAG_KEEP_SCREEN_ON keeps the display on for as long as this window is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 设置布局
        setContentView(ResourceUtil.getResourceId(this, ResourceNames.loginLayout));
        Logger.debug("XSDK", "LoginActivity onCreate");

        initAnimations();
        initButtons();
        // LoginManager's onCreate runs before setListener, and the onSuccess and onFailed
        // callbacks below depend on this listener being set.
        LoginManager.getInstance().onCreate(this);
        // 设置登录SDK调用方为界面
        LoginManager.getInstance().setListener(this);

        // 消息处理（主要用于界面切换）
        loginHandler = new LoginHandler(this);
        // Message 1 makes the handler call showInitialPage. Because the handler was built on the
        // main thread, the message runs on a later pass of the main looper, after onCreate
        // returns.
        loginHandler.sendEmptyMessage(1);

        Intent intent = getIntent();
        // A positive ucLoginType extra starts that login type at once, without a button press. A
        // value of 0, which is the default when the extra is missing, or a negative value leaves
        // the choice to the user.
        int uclogintype = intent.getIntExtra("ucLoginType", 0);
        if (uclogintype > 0) {
            LoginManager.getInstance().doLogin(this, uclogintype);
        }
    }

    /**
     * Turns SdkManager's float view off while any page-switch animation runs and back on when the
     * animation ends.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener(){
        @Override
        public void onAnimationStart(Animation animation) {
            SdkManager.getInstance().setFloatViewEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            SdkManager.getInstance().setFloatViewEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // 动画重复调用
        }
    };

    private void initAnimations(){
        appearLeftAnim = AnimationUtils.loadAnimation(this, ResourceUtil.getResourceId(this, ResourceNames.animAppearToLeft));
        disappearLeftAnim = AnimationUtils.loadAnimation(this, ResourceUtil.getResourceId(this, ResourceNames.animDisappearToLeft));
        appearRightAnim = AnimationUtils.loadAnimation(this, ResourceUtil.getResourceId(this, ResourceNames.animAppearToRight));
        disappearRightAnim = AnimationUtils.loadAnimation(this, ResourceUtil.getResourceId(this, ResourceNames.animDisappearToRight));
        appearLeftAnim.setAnimationListener(animationListener);
        disappearLeftAnim.setAnimationListener(animationListener);
        appearRightAnim.setAnimationListener(animationListener);
        disappearRightAnim.setAnimationListener(animationListener);
    }

    private void initButtons(){
        // Each button passes a fixed login type to doLogin: x_login_google gives 1,
        // x_login_facebook gives 2, and the guest button gives 4 once the user confirms.
        LinearLayout vw_google_login = findViewById(ResourceUtil.getResourceId(this, "R.id.x_login_google"));
        vw_google_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("XSDK", "login google");
                LoginManager.getInstance().doLogin(LoginActivity.this, 1);
            }
        });
        LinearLayout vw_facebook_login = findViewById(ResourceUtil.getResourceId(this, "R.id.x_login_facebook"));
        vw_facebook_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("XSDK", "login fb");
                LoginManager.getInstance().doLogin(LoginActivity.this, 2);
            }
        });
        LinearLayout vw_guest_login = findViewById(ResourceUtil.getResourceId(this, "R.id.x_login_guest"));
        vw_guest_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("XSDK", "guest fb");
                String title = ResourceUtil.getString(LoginActivity.this, "R.string.x_visitor_reminder");
                String content = ResourceUtil.getString(LoginActivity.this, "R.string.x_visitor_visits");
                // The dialog is final so the anonymous callback can dismiss it. Only onConfirm
                // starts login type 4; both choices dismiss the dialog.
                final ConfirmDialog dialog = new ConfirmDialog(LoginActivity.this, title, content);
                dialog.setCallback(new CancelConfirmListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        LoginManager.getInstance().doLogin(LoginActivity.this, 4);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("XSDK", "LoginActivity onRequestPermissionsResult");
        // There is no super call, so runtime permission results are handled only by
        // PermissionResultHandler, which receives this activity with them.
        PermissionResultHandler.onActivityPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("XSDK", "LoginActivity onActivityResult");
        // Results from activities started from this screen are forwarded unchanged to SdkManager
        // after the default handling.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("XSDK", "LoginActivity onStart");
        LoginManager.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("XSDK", "LoginActivity onResume");
        LoginManager.getInstance().onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("XSDK", "LoginActivity onDestroy");
        // Besides letting LoginManager clean up, this clears SdkManager's operating flag and any
        // loading dialog left by performLogin, whether login succeeded, failed or was abandoned.
        LoginManager.getInstance().onDestroy(this);
        SdkManager.getInstance().setOperating(false);

        SdkManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        // What Back does depends on currentPage. The real-name page ignores it, the outermost page
        // closes with the backward animation, the bind-phone page completes the login with the
        // stored fields, and every other page returns to loginView through message 2.
        if (currentPage.equals(ResourceNames.realNameAuthView)) {
            // 不受物理返回键影响
        } else if (currentPage.equals(ResourceNames.hwLoginView)) {
            // 最外层，退出此Activity
            finish();
            overridePendingTransition(ResourceUtil.getResourceId(this, ResourceNames.animAppearToRight), ResourceUtil.getResourceId(this, ResourceNames.animDisappearToRight));
        } else if (currentPage.equals(ResourceNames.bindPhoneView)) {
            finishLogin();
        } else {
            // 默认返回到主登录窗口
            loginHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Returns true only when v is a DialogContainerView and the raw touch point lies strictly
     * outside the rectangle built from getLocationInWindow and the view's size; any other view, or
     * null, gives false. Example: a view at (100,200) sized 300x400 covers x 100..400 and y
     * 200..600. A touch at (50,300) is outside, and one at (250,300) is inside. A touch exactly on
     * an edge counts as outside because the comparisons are strict.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if ((v instanceof DialogContainerView)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            boolean insideXLeft = event.getRawX() > left;
            boolean insideXRight = event.getRawX() < right;
            boolean insideYTop = event.getRawY() > top;
            boolean insideYBottom = event.getRawY() < bottom;
            boolean inside = insideXLeft && insideXRight && insideYTop && insideYBottom;
            return (!inside);
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a finger-down, the keyboard is hidden when the touch falls outside the focused view,
        // and the event still goes on to normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go to the window first and fall back to onTouchEvent only when nothing in
        // the window consumes them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public void showInitialPage() {
        // 首先显示的为登录窗口
        currentPage = ResourceNames.hwLoginView;
        // Only the visibility flag is set here; the other pages keep whatever visibility the
        // layout gives them.
        findViewById(ResourceUtil.getResourceId(this, this.currentPage)).setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtil.getResourceId(this, ResourceNames.animAppearToLeft), ResourceUtil.getResourceId(this, ResourceNames.animDisappearToLeft));
    }

    /**
     * Hides the current page with the disappear-to-left animation, shows nextPage with
     * appear-to-left, then records nextPage as current. Both ids must name LinearLayouts, or the
     * cast throws.
     */
    private void navigateForward(String nextPage) {
        LinearLayout vwCurrent = (LinearLayout) findViewById(ResourceUtil.getResourceId(this, this.currentPage));
        LinearLayout vwNext = (LinearLayout) findViewById(ResourceUtil.getResourceId(this, nextPage));
        vwCurrent.setVisibility(View.GONE);
        vwCurrent.startAnimation(disappearLeftAnim);
        vwNext.setVisibility(View.VISIBLE);
        vwNext.startAnimation(appearLeftAnim);
        currentPage = nextPage;
    }

    /**
     * Works like navigateForward but with the two right-hand animations, for moves back to
     * backPage.
     */
    private void navigateBack(String backPage) {
        LinearLayout vwCurrent = (LinearLayout) findViewById(ResourceUtil.getResourceId(this, this.currentPage));
        LinearLayout vwBack = (LinearLayout) findViewById(ResourceUtil.getResourceId(this, backPage));
        vwCurrent.setVisibility(View.GONE);
        vwCurrent.startAnimation(disappearRightAnim);
        vwBack.setVisibility(View.VISIBLE);
        vwBack.startAnimation(appearRightAnim);
        currentPage = backPage;
    }

    /**
     * LoginManager calls this when a provider login fails. It only logs and shows a toast, so the
     * user stays on the current page and can try again.
     */
    @Override
    public void onFailed(int code, String error) {
        // 错误回调处理
        Logger.debug("XSDK", "loginFailed:"+"code:"+code+"\n"+"error:"+error);
        showToast("login failed:"+error);
    }

    /**
     * The result is kept in a field because performLogin and its success callback read it later,
     * including its login type.
     */
    @Override
    public void onSuccess(UserInfo loginResult) {
        // 成功回调处理
        Logger.debug("XSDK", "loginSuccess:"+loginResult.toString());
        // SDK登录
        this.loginResult = loginResult;
        performLogin();
    }

    /**
     * Shows a loading dialog, then asks app.session.LoginManager to turn loginResult into an SDK
     * session. Both callbacks wrap their UI work in runOnUiThread so it runs on the main thread
     * whichever thread calls back. On failure the dialog is dismissed, the message is shown, the
     * failure goes to SdkManager.onLoginFailed, and the screen stays open. On success it stores
     * uid, name, token and the provider's login type (not the returned userType), then calls
     * finishLogin.
     */
    private void performLogin(){
        SdkManager.getInstance().showLoadingDialog(this, true);
        app.session.LoginManager.getInstance().requestLoginToken(this, this.loginResult, new LoginCallback() {
            @Override
            public void onFailed(final int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("XSDK", "login failed");
                        SdkManager.getInstance().dismissLoadingDialog();
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        SdkManager.getInstance().onLoginFailed(code, msg);
                    }
                });
            }

            @Override
            public void onSuccess(final String uid, final String userName, final String token, final int userType, final boolean isNewUser) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("XSDK", "login success name:"+userName);
                        SdkManager.getInstance().dismissLoadingDialog();
                        saveLoginInfo(uid, userName, token, loginResult.getLoginType());
                        finishLogin();
                    }
                });
            }
        });
    }

    private void saveLoginInfo(String id, String name, String token, int loginType){
        this.userId = id;
        this.userName = name;
        this.token = token;
        this.loginType = loginType;
    }

    private void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports the stored credentials to SdkManager, records them as AccountStore's temporary user
     * and closes the screen. overridePendingTransition must come right after finish for the
     * backward animation to apply to this exit.
     */
    public void finishLogin() {
        SdkManager.getInstance().onLoginSuccess(userId, userName, token, loginType);
        AccountStore.getInstance().setTemporaryUser(userId, userName, token, loginType);
        finish();
        overridePendingTransition(ResourceUtil.getResourceId(this, ResourceNames.animAppearToRight), ResourceUtil.getResourceId(this, ResourceNames.animDisappearToRight));
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed LoginActivity
     * alive; messages that arrive after it has been collected are dropped. Codes: 1 shows the
     * initial page, 2 goes back to loginView, 3 to 9 move forward to the register, find-password
     * and bind-phone pages, 10 finishes, and 11 and 12 go back to findPwdSelectView.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        activity.showInitialPage();
                        break;
                    }
                    case 2: {
                        activity.navigateBack(ResourceNames.loginView);
                        break;
                    }
                    case 3: {
                        activity.navigateForward(ResourceNames.registerPhoneView);
                        break;
                    }
                    case 4: {
                        activity.navigateForward(ResourceNames.registerUserView);
                        break;
                    }
                    case 5: {
                        activity.navigateForward(ResourceNames.findPwdSelectView);
                        break;
                    }
                    case 6: {
                        activity.navigateForward(ResourceNames.findPwdHelpView);
                        break;
                    }
                    case 7: {
                        activity.navigateForward(ResourceNames.findPwdPhoneViewOne);
                        break;
                    }
                    case 8: {
                        activity.navigateForward(ResourceNames.findPwdPhoneViewTwo);
                        break;
                    }
                    case 9: {
                        activity.navigateForward(ResourceNames.bindPhoneView);
                        break;
                    }
                    case 10: {
                        activity.finish();
                        break;
                    }
                    case 11:
                        // falls through to case 12
                        activity.navigateBack(ResourceNames.findPwdSelectView);
                    case 12: {
                        activity.navigateBack(ResourceNames.findPwdSelectView);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
