package com.zallazo.hwsdk.h5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zallazo.hwsdk.GameHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(game.server.getBaseUrl() + "/pic/review.png",
                AccountStore.getInstance().getReviewPicUrl(game.activity));
        assertEquals(1, game.urls("http://127.0.0.1:18573/h5/index.html?channel=1&language=").size());
        String init = game.waitForUrl("javascript:initResult('1'");
        assertTrue(init, init.contains("\"appID\":10001"));
    }

    @Test
    public void refusedInitReachesThePageAsSdkResult() throws Exception {
        game.server.stop();
        game.start("a-key-the-app-does-not-have");
        game.launch();
        game.answerPhonePermission(false);
        game.waitForUrl("javascript:sdkResult('2'");
        game.pageFinished();
        GameHarness.settle(200);
        assertTrue(game.urls("javascript:initResult").isEmpty());
        assertTrue(game.server.devices.isEmpty());
    }
}
