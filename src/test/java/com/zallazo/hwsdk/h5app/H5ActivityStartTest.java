/*
 * Checks the start of h5Activity under h5Application: its web view is shown, init registers the
 * device on the stub server and answers the page with initResult, and a refused init gives
 * sdkResult('2') instead. It also checks how the web view client treats links to other hosts and
 * certificate errors.
 */
package com.zallazo.hwsdk.h5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.zallazo.hwsdk.GameHarness;
import com.zallazo.sdk.OnlySDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.session.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityStartTest {
    @Rule
    public final GameHarness game = new GameHarness();

    @Test
    public void startsAndShowsItsWebView() {
        h5Activity activity = game.launch();
        assertEquals(View.VISIBLE, game.webView.getVisibility());
        assertTrue(activity.getApplication() instanceof h5Application);
    }

    @Test
    public void initRegistersTheDeviceAndTellsThePage() {
        game.startGame();
        String deviceId = AccountStore.getInstance().getDeviceId(game.activity);
        assertTrue(game.server.devices.containsKey(deviceId));
        // Init stores the review picture URL, built on the stub server's base URL.
        assertEquals(game.server.getBaseUrl() + "/pic/review.png",
                AccountStore.getInstance().getReviewPicUrl(game.activity));
        // The game page must be loaded exactly once, at the stub server's fixed address, with
        // channel 1 and an empty language parameter.
        assertEquals(1, game.urls("http://127.0.0.1:18573/h5/index.html?channel=1&language=").size());
        String init = game.waitForUrl("javascript:initResult('1'");
        assertTrue(init, init.contains("\"appID\":10001"));
        // A key missing from the SDK params must give null from getInt rather than throwing or
        // returning 0.
        assertNull(OnlySDK.getInstance().getSDKParams().getInt("absent"));
    }

    @Test
    public void otherHostsAndBadCertificatesStayOutOfTheGame() {
        game.startGame();
        WebViewClient client = shadowOf(game.webView).getWebViewClient();
        // Returning true keeps the other host out of the game web view; the URL goes to a newly
        // started activity instead.
        assertTrue(client.shouldOverrideUrlLoading(game.webView, "https://elsewhere.test/news"));
        assertEquals("https://elsewhere.test/news", shadowOf(game.activity).getNextStartedActivity().getDataString());
        assertTrue(game.urls("https://elsewhere.test").isEmpty());

        final boolean[] proceeded = {false};
        // The handler records whether proceed is called; no SslError object is passed, since the
        // test needs none.
        client.onReceivedSslError(game.webView, new SslErrorHandler() {
            public void proceed() {
                proceeded[0] = true;
            }

            public void cancel() {
            }
        }, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button click posted, so the check below sees
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button must not let the load proceed.
        assertFalse(proceeded[0]);
    }

    @Test
    public void refusedInitReachesThePageAsSdkResult() throws Exception {
        // With the server stopped and a key the app does not have, init fails; even with the phone
        // permission denied it still reports to the page.
        game.server.stop();
        game.start("a-key-the-app-does-not-have");
        game.launch();
        game.answerPhonePermission(false);
        game.waitForUrl("javascript:sdkResult('2'");
        game.pageFinished();
        // After the page finishes, the settle leaves time for a late initResult, which must never
        // come, and no device may be registered.
        GameHarness.settle(200);
        assertTrue(game.urls("javascript:initResult").isEmpty());
        assertTrue(game.server.devices.isEmpty());
    }
}
