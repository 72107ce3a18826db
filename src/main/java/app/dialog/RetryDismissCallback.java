/*
 * After a failed login tip is dismissed, hands control to the dialog's change-account listener
 * when one is set. Otherwise it starts LoginActivity from the dialog's activity, reached through
 * the FailedRunnable and its listener.
 */
package app.dialog;

import android.content.Intent;

import com.xxx.sdk.activities.LoginActivity;

class RetryDismissCallback implements AutoLoginDialog.DismissCallback {

    final FailedRunnable runnable;

    RetryDismissCallback(FailedRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss() {

        if (runnable.listener.dialog.changeAccountListener != null) {
            runnable.listener.dialog.changeAccountListener.onChangeAccount();
        } else {
            runnable.listener.dialog.getActivity().startActivity(new Intent(runnable.listener.dialog.getActivity(), LoginActivity.class));
        }
    }
}
