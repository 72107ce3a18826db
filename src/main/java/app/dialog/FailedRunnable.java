/*
 * Runs on the UI thread after a failed token request. It shows the error text through the dialog's
 * showTipThenDismiss and passes on to RetryDismissCallback after dismissal.
 */
package app.dialog;

class FailedRunnable implements Runnable {

    final LoginResultListener listener;
    final String message;

    FailedRunnable(LoginResultListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.dialog.showTipThenDismiss(message, new RetryDismissCallback(this));
    }
}
