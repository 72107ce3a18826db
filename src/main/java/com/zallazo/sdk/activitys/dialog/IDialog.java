/*
 * What SYDialog.Builder hands back: dismiss, plus callbacks that run after the layout is inflated
 * and when the dialog is dismissed.
 */
package com.zallazo.sdk.activitys.dialog;

import android.view.View;

public interface IDialog {

    public void dismiss();

    public interface OnDismissListener {
        public void onDismiss(IDialog dialog);
    }

    public interface OnBuildListener {
        public void onBuildChildView(IDialog dialog, View view, int layoutRes);
    }
}
