/*
 * Turns every download a WebView starts into an ACTION_VIEW intent for its URL, sent through the
 * activity given at construction. The user agent, content disposition, MIME type and length are
 * ignored.
 */
package xsdk.platform.core.common.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download started in a web page to the system, which opens the file's URL.
 */
public class FileDownloadListener implements DownloadListener {
    private Activity activity;

    public FileDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
