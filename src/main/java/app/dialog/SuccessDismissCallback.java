/*
 * Once the success tip is dismissed, reports the login to SdkManager with the runnable's id, name
 * and token and the loginType stored on the dialog.
 */
package app.dialog;

import app.session.SdkManager;

class SuccessDismissCallback implements AutoLoginDialog.DismissCallback {

    final SuccessRunnable runnable;

    SuccessDismissCallback(SuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss() {

        SdkManager.getInstance().onLoginSuccess(runnable.userId, runnable.userName, runnable.token, runnable.listener.dialog.loginType);
    }
}
