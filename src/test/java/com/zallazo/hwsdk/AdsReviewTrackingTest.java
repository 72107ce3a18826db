/*
 * Drives h5Activity through GameHarness to check the rewarded-ad bridge, the store-review dialog,
 * the advertising id sent with the device record, the analytics session and user id, daily play
 * time, a denied phone permission and log levels. Each test begins with a fresh stub server and
 * reset statics, then launches or logs in through the page's bridge. It waits on the main looper
 * for javascript: URLs the web view received or for server records. Results are read from the
 * server's maps and the library classes' recorded state.
 */
package com.zallazo.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import androidx.ads.identifier.AdvertisingIdClient;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.jszl.and.tw.R;
import com.zallazo.hwsdk.util.AppsFlyersUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.session.AccountStore;
import app.session.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class AdsReviewTrackingTest {
    @Rule
    public final GameHarness game = new GameHarness();

    /**
     * Sends the adload request the page would, with the given user id, a fixed reward and
     * placement, and cp order id cp-ad-1, which the first test looks for on the server.
     */
    private void adload(String userId) {
        game.bridge().adload("{\"userId\":\"" + userId + "\",\"rewardName\":\"gem\",\"rewardAmount\":\"5\","
                + "\"posId\":\"p1\",\"cpOrderId\":\"cp-ad-1\",\"serverId\":\"7\",\"roleId\":\"r1\"}");
    }

    private String userId() {
        return AccountStore.getInstance().getCurrentUser().getId();
    }

    @Test
    public void adOrderPlaysTheVideoAndTheRewardReachesTheServer() {
        game.startAndLogin();
        game.bridge().adinit();
        adload(userId());
        // Waiting for code 81 means the whole ad sequence has reported, so the three results
        // counted below are 70, 82 and that 81.
        game.waitForUrl("javascript:adResult('81'");
        List<String> results = game.urls("javascript:adResult(");
        assertEquals("javascript:adResult('70',\"AD Opened\")", results.get(0));
        assertEquals("javascript:adResult('82',\"Reward\")", results.get(1));
        assertEquals(3, results.size());
        assertEquals(userId(), IronSource.getDynamicUserId());
        assertEquals(1, game.server.adOrders.size());
        final Map<String, String> order = game.server.adOrders.values().iterator().next();
        assertEquals("cp-ad-1", order.get("cpOrderId"));
        // The order's status is polled rather than asserted at once, because it may turn rewarded
        // only after the page already has its results.
        GameHarness.waitFor("ad order rewarded", new Callable<Boolean>() {
            public Boolean call() {
                return "rewarded".equals(order.get("status"));
            }
        });
        // A play after the load must not show the video a second time, so the show count stays at
        // 1.
        game.bridge().adplay(); // the video was shown on load
        GameHarness.settle(100);
        assertEquals(1, IronSource.getShowCount());
        // IronSource follows the activity's lifecycle: a resume marks it resumed, and a pause
        // clears that flag.
        game.controller.pause().resume();
        assertTrue(IronSource.isResumed());
        game.controller.pause();
        assertFalse(IronSource.isResumed());
    }

    @Test
    public void refusedOrderMissingVideoOrNoServerGive72() {
        game.startAndLogin();
        game.bridge().adinit();
        // The server refuses an unknown user id with a 72, and no ad order is stored.
        adload("nobody");
        game.waitForUrl("javascript:adResult('72',\"0unknown user\")");
        assertTrue(game.server.adOrders.isEmpty());

        // Taking the video out of stock reports 72 with the unavailable error by itself, before
        // any new load. The next load then only shows the no-ads toast and never calls show.
        IronSource.setVideoInStock(false);
        game.waitForUrl("javascript:adResult('72',\"onError: AdUnavailable\")");
        adload(userId());
        GameHarness.waitFor("no-video toast", new Callable<Boolean>() {
            public Boolean call() {
                return "show called while no ads are available".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, IronSource.getShowCount());

        // With the server stopped, the load cannot parse a reply and reports 72 with json err.
        // Settling 300 ms afterwards proves the error is reported once and not repeated.
        game.server.stop();
        adload(userId());
        game.waitForUrl("javascript:adResult('72',\"json err");
        GameHarness.settle(300);
        assertEquals(1, game.urls("javascript:adResult('72',\"json err").size());
    }

    /** Lets the store's market or web address resolve, as an installed app would. */
    private void installHandlerFor(String url) {
        // Registers a ResolveInfo for exactly this ACTION_VIEW URI, so only an intent with that
        // data resolves. Without it the package manager finds no activity for the address.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.app";
        info.activityInfo.name = "store.app.Main";
        shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private Uri startedUri() {
        // Takes the next started activity off the shadow's queue, so each call consumes one
        // intent; null when nothing was started.
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        return intent == null ? null : intent.getData();
    }

    @Test
    public void reviewPictureOpensTheStoreAndCloseOnlyDismisses() {
        game.startGame();
        String market = "market://details?id=" + game.activity.getPackageName();
        installHandlerFor(market);
        game.bridge().openStoreReview();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The picture loads asynchronously, so the close button is pressed only after the loading
        // view is gone, when the dialog is fully loaded.
        GameHarness.waitFor("review picture", new Callable<Boolean>() {
            public Boolean call() {
                return dialog.findViewById(R.id.review_loading).getVisibility() == View.GONE;
            }
        });
        dialog.findViewById(R.id.review_close).performClick();
        assertFalse(dialog.isShowing());
        // Closing only dismisses, so no activity was started.
        assertNull(startedUri());

        game.bridge().openStoreReview();
        Dialog second = ShadowDialog.getLatestDialog();
        // Clicking the picture both dismisses the dialog and opens the market URI registered
        // above.
        second.findViewById(R.id.review_img).performClick();
        assertFalse(second.isShowing());
        assertEquals(market, startedUri().toString());
    }

    @Test
    public void withoutAPictureTheStoreOpensAtOnceOnTheWebOrNotAtAll() {
        game.launch(); // no device registration yet, so no review picture
        game.bridge().openStoreReview();
        // With neither the market nor the web address resolvable, the bridge only shows a toast
        // and no dialog.
        assertEquals("You don't have an app market installed, not even a browser!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        String web = "https://play.google.com/store/apps/details?id=" + game.activity.getPackageName();
        // Once the web address resolves, the store opens there at once, with no dialog.
        installHandlerFor(web);
        game.bridge().openStoreReview();
        assertEquals(web, startedUri().toString());
    }

    @Test
    public void applicationFetchesTheAdIdAndRegistrationSendsIt() throws Exception {
        Context app = game.launch().getApplicationContext();
        String gaid = AdvertisingIdClient.getAdvertisingIdInfo(app).get().getId();
        // The application fetched the advertising id by itself at launch, and AccountStore must
        // return the same value that AdvertisingIdClient gives.
        assertEquals(gaid, AccountStore.getInstance().getGoogleAid(app));
        // Granting the phone permission starts device registration, and its record on the server
        // must carry that gaid.
        game.answerPhonePermission(true);
        GameHarness.waitFor("device record", new Callable<Boolean>() {
            public Boolean call() {
                return !game.server.devices.isEmpty();
            }
        });
        assertEquals(gaid, game.server.devices.values().iterator().next().get("gaid"));
        assertEquals(AppsFlyersUtil.DEV_KEY, AppsFlyerLib.getDevKey());
    }

    @Test
    public void sessionRunsWhileTheActivityLivesAndLoginNamesTheUser() {
        game.startAndLogin();
        assertTrue(AppsFlyerLib.isStarted());
        assertEquals(userId(), AppsFlyerLib.getCustomerUserId());
        assertEquals(userId(), FirebaseAnalytics.getUserId());
        // Pausing, stopping and destroying the activity stops the AppsFlyer session, and a fresh
        // launch starts it again.
        game.controller.pause().stop().destroy();
        assertTrue(AppsFlyerLib.isStopped());
        game.launch();
        assertTrue(AppsFlyerLib.isStarted());
    }

    private static void at(int year, int month, int day, int hour, int minute) {
        // Sets Robolectric's wall clock to a local time in the default zone. The month is 1-based
        // here, hence month - 1 for Calendar, and clear() zeroes the seconds and milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
    }

    /** PlatformSdk is instrumented so that its clock is Robolectric's, which the test sets. */
    @Test
    @Config(instrumentedPackages = "sdk.core.PlatformSdk")
    public void playTimeAddsUpForTheDayAndOnlyTodaysPartAcrossMidnight() {
        // The default zone is saved and restored in finally, because later tests in the same JVM
        // would otherwise run in Taipei or Berlin time.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            at(2024, 2, 29, 10, 0);
            game.startGame();
            at(2024, 2, 29, 10, 5);
            game.controller.pause();
            // The foreground time from 10:00 to 10:05 is 300 seconds.
            assertEquals(300, SdkManager.getInstance().getUseTime());
            at(2024, 2, 29, 10, 20);
            game.controller.resume();
            at(2024, 2, 29, 10, 30);
            game.controller.pause();
            // The 15 minutes in the background between 10:05 and 10:20 are not counted: 300 plus
            // 600 for 10:20 to 10:30 gives 900.
            assertEquals(900, SdkManager.getInstance().getUseTime());

            at(2024, 2, 29, 23, 50);
            game.controller.resume();
            at(2024, 3, 1, 0, 10);
            game.controller.pause();
            // Of the span from 23:50 to 00:10, only the 600 seconds after midnight count for the
            // new day, and the previous day's 900 are not carried over.
            assertEquals(600, SdkManager.getInstance().getUseTime());

            // Berlin is on summer time in July, and midnight is judged in the new default zone, so
            // again only the 600 seconds after midnight count.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            at(2024, 7, 1, 23, 50);
            game.controller.resume();
            at(2024, 7, 2, 0, 10);
            game.controller.pause();
            assertEquals(600, SdkManager.getInstance().getUseTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deniedPhonePermissionStillInits() {
        game.launch();
        game.answerPhonePermission(false);
        // Even with the permission denied, the page URL still loads; the harness then reports the
        // page finished so that init can answer.
        game.waitForUrl("http");
        game.pageFinished();
        game.waitForUrl("javascript:initResult('1'");
        // The device record is still sent, with an empty imei.
        assertEquals("", game.server.devices.values().iterator().next().get("imei"));
    }

    @Test
    public void loggerPrintsInfoAndWarnButNotDebugAtTheManifestsLevel() {
        game.startGame();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped only around pause and resume, so the captured text holds just
        // those calls' log lines. The finally restores it even if they throw.
        System.setOut(new PrintStream(printed, true));
        try {
            game.controller.pause().resume();
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // Info and warn lines are printed as level/tag text, while the debug useTime line is
        // filtered out at the configured level.
        assertTrue(text, text.contains("I/XSDK: pause\n"));
        assertTrue(text, text.contains("W/XSDK: floatview will be showed after login\n"));
        assertFalse(text, text.contains("D/XSDK: useTime:"));
    }
}
