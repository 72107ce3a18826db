package com.zallazo.hwsdk.h5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.jszl.and.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityStartTest {

    @Test
    public void startsAndShowsItsWebView() {
        h5Activity activity = Robolectric.buildActivity(h5Activity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(activity.getApplication() instanceof h5Application);
    }
}
