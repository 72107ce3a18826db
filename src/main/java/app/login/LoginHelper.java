/*
 * Starts a guest login: builds a UserInfo with login type 4, asks the session LoginManager for a
 * login token and passes the outcome to SdkManager's login success or failure handler. Each
 * startLogin replaces the UserInfo kept on the single shared instance.
 */
package app.login;

import android.content.Context;

import app.session.LoginManager;
import app.session.SdkManager;
import sdk.callback.LoginCallback;

public class LoginHelper {

    private static LoginHelper instance;
    private UserInfo userInfo;

    public static LoginHelper getInstance() {
        if(instance == null)
            instance = new LoginHelper();
        return instance;
    }

    public void startLogin(Context context) {
        userInfo = new UserInfo();
        // 登录类型 4：游客登录
        userInfo.setLoginType(4);
        LoginManager.getInstance().requestLoginToken(context, userInfo, new LoginCallback() {

            @Override
            public void onFailed(int code, String msg) {
                SdkManager.getInstance().onLoginFailed(code, msg);
            }

            @Override
            public void onSuccess(String userId, String userName, String token, int loginType, boolean isNewUser) {
                SdkManager.getInstance().onLoginSuccess(userId, userId, token, 4);
            }
        });

    }
}
