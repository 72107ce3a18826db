/*
 * Shows an optional review-image dialog before letting the caller go on, using one shared
 * instance. showReviewDialog reads an image URL from AccountStore; if there is none it calls
 * onConfirm at once and shows nothing. Otherwise it builds a centred SYDialog whose child view
 * starts a LoadImageTask to download and show the picture while a loading view stays visible.
 * Tapping the image closes the dialog and confirms; tapping the close view only closes it. Both
 * paths go through dismiss, which cancels the download held in the shared loadImageTask field
 * before closing the dialog.
 */
package com.zallazo.hwsdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallazo.sdk.activitys.dialog.IDialog;
import com.zallazo.sdk.activitys.dialog.SYDialog;
import app.ui.ResourceUtil;

import app.log.Logger;
import app.session.AccountStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReviewDialogUtil {
    /**
     * Created lazily on the first getInstance call and then reused for every dialog.
     */
    private static ReviewDialogUtil instance;
    /**
     * Holds only the task of the most recently built dialog, because each build replaces it;
     * dismiss can cancel only that one.
     */
    private LoadImageTask loadImageTask;
    public ReviewDialogUtil() {
    }
    public static ReviewDialogUtil getInstance() {
        if (instance == null) {
            instance = new ReviewDialogUtil();
        }
        return instance;
    }


    /**
     * Cancelling with interrupt set to true stops a download that is still running. AsyncTask then
     * skips onPostExecute, so a closed dialog's views are never updated.
     */
    public void dismiss(IDialog iDialog){
        if (loadImageTask!=null){
            if (!loadImageTask.isCancelled()){
                loadImageTask.cancel(true);
            }
        }
        iDialog.dismiss();
    }

    public void showReviewDialog(final Activity context, final OnConfirmListener onConfirmListener) {

        Logger.error("TAG","\u663e\u793aDIALOG");
        final String fcPicUrl= AccountStore.getInstance().getReviewPicUrl(context);
        // A null or empty URL skips the dialog entirely, so the caller's flow goes on exactly as
        // if the user had confirmed.
        if (TextUtils.isEmpty(fcPicUrl)){
            onConfirmListener.onConfirm();
            return;
        }
        new SYDialog.Builder(context)
                .setDialogView(ResourceUtil.getResourceId(context,"R.layout.xsdk_review_dialog"))
                .setScreenWidthP(0.85f)/*宽度比例*/.setGravity(Gravity.CENTER).setWindowBackgroundP(.5f)
                .setCancelable(false).setCancelableOutSide(false)
                .setOnDismissListener(new IDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(IDialog dialog) {
                    }
                })
                .setBuildChildListener(new IDialog.OnBuildListener() {
                            @Override
                            public void onBuildChildView(final IDialog dialog, View view, int layoutRes) {
                                // View ids are looked up by resource name through ResourceUtil
                                // rather than through a generated R class.
                                ImageView iv_review_pic = view.findViewById(ResourceUtil.getResourceId(context,"R.id.review_img"));
                                RelativeLayout rl_loading = view.findViewById(ResourceUtil.getResourceId(context,"R.id.review_loading"));
                                // A new task is created for each build because an AsyncTask
                                // instance can be executed only once.
                                loadImageTask = new LoadImageTask(iv_review_pic,rl_loading);
                                loadImageTask.execute(fcPicUrl);
                                iv_review_pic.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is dismissed, and its download cancelled,
                                        // before the caller's onConfirm runs.
                                        dismiss(dialog);
                                        onConfirmListener.onConfirm();
                                    }
                                });
                                RelativeLayout rl_close = view.findViewById(ResourceUtil.getResourceId(context,"R.id.review_close"));
                                rl_close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss(dialog);
                                    }
                                });
                            }
                        }
                ).show();
    }

    /**
     * Downloads one bitmap off the UI thread and shows it in the given ImageView, hiding the
     * loading view on success.
     */
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        private RelativeLayout loadingView;
        LoadImageTask(ImageView imageView,RelativeLayout loadingView) {
            this.imageView = imageView;
            this.loadingView = loadingView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL is used. showReviewDialog always passes exactly one.
            String imageUrl = params[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, and any exception also
                // leaves bitmap null. Both cases reach onPostExecute as null.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On a null bitmap nothing changes, so the loading view stays visible and the image
            // stays empty.
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
