/*
 * Shows a two-button confirmation built on an inner AlertDialog, which the constructor creates and
 * shows, so building the object displays it. The ConfirmDialog's own window gets cancel settings
 * but is not shown here. The message and the confirm button's label come from the constructor.
 * Each button closes the inner dialog through dismiss before calling the CancelConfirmListener.
 * The listener is read at click time, so setCallback can be called after construction.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import sdk.callback.CancelConfirmListener;
import app.ui.ImageLoader;
import app.ui.ResourceUtil;

public class ConfirmDialog extends Dialog {

    private AlertDialog dialog;
    private ImageLoader loader;
    private String message;
    private TextView contentView;
    private CancelConfirmListener callback;

    public ConfirmDialog(Activity activity, String content, String confirm) {
        // The style is resolved by name. This Dialog itself only carries the cancel settings
        // below.
        super(activity, ResourceUtil.getResourceId(activity, "R.style.X_AlertDialog_Exit"));
        this.message = content;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        dialog = new AlertDialog.Builder(activity).create();
        // TYPE_APPLICATION keeps it an ordinary application window tied to the activity.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // Shown before setContentView, because AlertDialog installs its own content when first
        // shown and would replace a layout set earlier.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtil.getResourceId(activity, "R.layout.x_confirm_dialog"));
        contentView = (TextView) ResourceUtil.findViewByName(window, "R.id.x_confirm_content");
        contentView.setText(message);
        Button cancel = (Button) ResourceUtil.findViewByName(window, "R.id.x_confirm_cancel");
        Button confirmBtn = (Button) ResourceUtil.findViewByName(window, "R.id.x_confirm_ok");
        confirmBtn.setText(confirm);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs this class's dismiss, which closes the inner dialog, before the listener is
                // told.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    public void setCallback(CancelConfirmListener callback) {
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        if (loader != null) {
            loader.clearCache();
            loader = null;
        }
        // Closes the inner AlertDialog, the one on screen. The Dialog superclass dismiss is not
        // called.
        dialog.dismiss();
    }
}
