/*
 * Shows one inflated layout as a borderless, dimmed dialog. The Builder collects settings through
 * chained setters, and show() applies them in a fixed order: window feature, content, the build
 * callback, cancel rules, the dismiss listener, then window size, gravity and dim before the
 * dialog appears. Each show() call makes a new dialog, so one Builder can show several.
 */
package com.zallazo.sdk.activitys.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog showing one layout; built and shown through Builder.
 */
public class SYDialog extends Dialog implements IDialog {

    public SYDialog(Activity activity) {
        super(activity);
    }

    /**
     * Defaults: centred, half dim, and cancellable both by the back key and by a touch outside.
     */
    public static class Builder {
        private Activity activity;
        private int layoutRes;
        // share of the screen width; 0 keeps the layout's own width
        private float screenWidthP;
        private int gravity = Gravity.CENTER;
        private float dimAmount = 0.5f;
        private boolean cancelable = true;
        private boolean cancelableOutSide = true;
        private IDialog.OnDismissListener dismissListener;
        private IDialog.OnBuildListener buildListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setScreenWidthP(float screenWidthP) {
            this.screenWidthP = screenWidthP;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The amount of dimming behind the dialog, from 0 for none to 1 for fully dark.
         */
        public Builder setWindowBackgroundP(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOutSide(boolean cancelableOutSide) {
            this.cancelableOutSide = cancelableOutSide;
            return this;
        }

        public Builder setOnDismissListener(IDialog.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setBuildChildListener(IDialog.OnBuildListener buildListener) {
            this.buildListener = buildListener;
            return this;
        }

        /**
         * Builds the dialog, shows it and returns it. Must run on the UI thread.
         */
        public SYDialog show() {
            final SYDialog dialog = new SYDialog(activity);
            // Must come before setContentView, since Android throws once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent; the same view and layout id go to buildListener, so it can
            // look up and wire child views before the dialog shows.
            View view = LayoutInflater.from(activity).inflate(layoutRes, null);
            dialog.setContentView(view);
            if (buildListener != null) {
                buildListener.onBuildChildView(dialog, view, layoutRes);
            }

            // outside first: setCanceledOnTouchOutside(true) would turn cancelable back on
            dialog.setCanceledOnTouchOutside(cancelableOutSide);
            dialog.setCancelable(cancelable);
            if (dismissListener != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Wrapped so the listener gets this SYDialog as an IDialog rather than the
                        // plain DialogInterface.
                        dismissListener.onDismiss(dialog);
                    }
                });
            }

            Window window = dialog.getWindow();
            // transparent, so the theme's frame and insets do not surround the layout
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            if (screenWidthP > 0) {
                // E.g. 0.8 on a 1080-pixel screen gives 864; the int cast drops any fraction, so
                // 0.85 of 1081 pixels, 918.85, gives 918.
                lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * screenWidthP);
            }
            lp.gravity = gravity;
            lp.dimAmount = dimAmount;
            // The attributes are read, changed and written back as one object, and setAttributes
            // is what applies them.
            window.setAttributes(lp);
            // dimAmount only takes effect while FLAG_DIM_BEHIND is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            dialog.show();
            return dialog;
        }
    }
}
