/*
 * Runs on the UI thread after a successful token request. It shows the login-success tip, and on
 * dismissal SuccessDismissCallback reports the captured id, name and token.
 */
package app.dialog;

import app.common.ResStringIds;

class SuccessRunnable implements Runnable {

    final LoginResultListener listener;

    final String userId;
    final String userName;
    final String token;

    SuccessRunnable(LoginResultListener listener, String userId, String userName, String token) {
        this.listener = listener;
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    @Override
    public void run() {

        // The resource name string itself is passed on as the tip text.
        String msg = ResStringIds.LOGIN_SUCCESS;
        listener.dialog.showTipThenDismiss(msg, new SuccessDismissCallback(this));
    }
}
