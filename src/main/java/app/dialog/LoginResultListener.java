/*
 * Receives the login-token result for an AutoLoginDialog and moves it to the UI thread. On success
 * it first copies the user id, name, token and login type into the dialog's fields, then posts
 * SuccessRunnable. On failure it posts FailedRunnable with the error text, and the error code is
 * not passed on.
 */
package app.dialog;

import sdk.callback.LoginCallback;
import app.log.Logger;
import app.ui.ResourceUtil;

class LoginResultListener implements LoginCallback {

    final AutoLoginDialog dialog;

    LoginResultListener(AutoLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailed(int errorCode, String error) {
        ResourceUtil.runOnUiThread(new FailedRunnable(this, error));
    }

    @Override
    public void onSuccess(final String userId, final String userName, final String token, final int loginType, final boolean isNewUser) {
        Logger.debug("XSDK", "login success name:" + userId);
        dialog.userId = userId;
        dialog.userName = userName;
        dialog.token = token;
        dialog.loginType = loginType;

        ResourceUtil.runOnUiThread(new SuccessRunnable(this, userId, userName, token));
    }
}
