/*
 * Shows an exit prompt on an inner AlertDialog that the constructor creates and displays at once.
 * An optional image and its click-through link come from SdkManager's config. Cancel closes the
 * prompt and reports onCancel. Exit closes it, hides SdkManager's float view, then reports onExit.
 * loadImage runs from the constructor, before setCallback can be called. The listener is read at
 * click time, and dismiss clears the image loader's cache before closing the inner dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import sdk.callback.ExitListener;
import app.log.Logger;
import app.session.SdkManager;
import app.ui.ImageLoader;
import app.ui.ResourceUtil;

public class ExitDialog extends Dialog {

    private AlertDialog dialog;
    private ImageLoader imageLoader;
    private Activity activity;
    private ImageView imageView;
    private ExitListener callback;

    public ExitDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity).create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // Shown before setContentView so the layout set next is not replaced by AlertDialog's own
        // content.
        dialog.show();
        final Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtil.getResourceId(activity, "R.layout.x_exit_layout"));
        imageView = (ImageView) ResourceUtil.findViewByName(window, "R.id.x_exit_image");
        Button cancel = (Button) ResourceUtil.findViewByName(window, "R.id.x_exit_cancel");
        Button exit = (Button) ResourceUtil.findViewByName(window, "R.id.x_exit_ok");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // The float view is hidden before onExit is reported.
                SdkManager.getInstance().hideFloatView();
                if (callback != null) {
                    callback.onExit();
                }
            }
        });
        loadImage();
    }

    public void setCallback(ExitListener callback) {
        this.callback = callback;
    }

    public void loadImage() {
        try {
            // With no config, no loader is made and the image view keeps its layout default.
            if (SdkManager.getInstance().getSdkConfig() == null) {
                Logger.debug("XSDK", "show image failed. sdkConfig is null.");
                return;
            }
            if (imageLoader == null) {
                // new Handler() binds to the calling thread's Looper. The loader is reused by
                // later loadImage calls until dismiss drops it.
                imageLoader = new ImageLoader(getContext(), new Handler());
            }
            // load exit image
            String imageUrl = SdkManager.getInstance().getSdkConfig().getExitImageUrl();
            final String linkUrl = SdkManager.getInstance().getSdkConfig().getExitLinkUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                // displayImage receives only the view, so the URL goes into its tag first.
                imageView.setTag(imageUrl);
                imageLoader.displayImage(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty link leaves the image clickable but doing nothing.
                        if (!TextUtils.isEmpty(linkUrl)) {
                            Uri uri = Uri.parse(linkUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while loading is printed and swallowed, so the dialog stays usable
            // without an image.
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Nulled so a later loadImage builds a fresh loader.
        if (imageLoader != null) {
            imageLoader.clearCache();
            imageLoader = null;
        }
        dialog.dismiss();
    }
}
