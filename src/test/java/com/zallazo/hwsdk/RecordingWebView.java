/*
 * Shadow for WebView that logs every loadUrl argument in call order into a synchronized list, then
 * hands the call to Robolectric's own shadow.
 */
package com.zallazo.hwsdk;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView loads nothing: this shadow keeps every URL it is given, in order.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        // The super call keeps ShadowWebView's own record, which tests read through
        // getLastLoadedUrl.
        super.loadUrl(url);
    }
}
