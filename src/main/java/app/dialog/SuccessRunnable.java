package app.dialog;

import app.common.ResStringIds;

class SuccessRunnable implements Runnable {

    final LoginResultListener listener;

    final String account;
    final String password;
    final String token;

    SuccessRunnable(LoginResultListener listener, String account, String password, String token) {
        this.listener = listener;
        this.account = account;
        this.password = password;
        this.token = token;
    }

    @Override
    public void run() {

        // The tip is a resource name. After the delay, SuccessDismissCallback reports the login to
        // SdkManager using these fields.
        String msg = ResStringIds.LOGIN_SUCCESS;
        listener.dialog.showTipThenDismiss(msg, new SuccessDismissCallback(this));
    }
}
