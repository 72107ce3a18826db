/*
 * Serves as a JUnit rule whose server and statics live for one test, while the test itself calls
 * launch, startGame or startAndLogin to bring h5Activity up. Those calls answer the phone
 * permission, report the page as finished and reach the page's bridge through the web view's
 * OnlySDK interface. Waiting idles the main looper in a loop while worker threads run in real
 * time. Progress is read from the http and javascript: URLs the web view recorded, and from the
 * stub server's maps.
 */
package com.zallazo.hwsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.jszl.and.tw.R;
import com.zallazo.hwsdk.h5app.h5Activity;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/**
 * Starts the stub server named by the app's settings and plays the host's part for h5Activity: the
 * permission dialog, the page load and the main looper. As a rule, it starts before each test and
 * stops after it.
 */
public class GameHarness extends ExternalResource {
    public StubServer server;
    public String appId;
    public String appKey;
    /**
     * controller, activity and webView are replaced on every launch, so after restart they refer
     * to the new activity.
     */
    public ActivityController<h5Activity> controller;
    public h5Activity activity;
    public WebView webView;

    @Override
    protected void before() throws Exception {
        // A null key makes the server check signatures with the app's own key from the config.
        start(null);
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (Exception e) {
            // after() cannot declare the checked exception, so it is rethrown as an
            // AssertionError, and a failed reset fails the test.
            throw new AssertionError(e);
        }
    }

    /** serverKey: the key the server checks signatures with, null for the app's own. */
    public void start(String serverKey) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // every device has one; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The app id, key and server URL come from the app's own asset, so the server and the app
        // agree on them. Only the port of serverUrl is used, and a URL without an explicit port
        // gives -1.
        Properties config = new Properties();
        InputStream in = app.getAssets().open("only_config.properties");
        config.load(in);
        in.close();
        appId = config.getProperty("appId");
        appKey = config.getProperty("appKey");
        int port = new URL(config.getProperty("serverUrl")).getPort();
        server = StubServer.start(port, appId, serverKey == null ? appKey : serverKey);
    }

    /** Stops the server and resets the app's statics before the next test's application starts. */
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
        resetStatics();
    }

    /** Creates, starts and resumes h5Activity; the permission request stays open. */
    public h5Activity launch() {
        // setup() runs the lifecycle through resume and makes the window visible, so the web view
        // can be looked up at once.
        controller = Robolectric.buildActivity(h5Activity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        return activity;
    }

    /** Answers the READ_PHONE_STATE request as the system dialog would. */
    public void answerPhonePermission(boolean granted) {
        if (granted) {
            // The permission is granted in the shadow application before the callback runs, so any
            // check the activity makes in its handler already sees it granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        activity.onRequestPermissionsResult(100002, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** The game page finished loading, as the WebView would report. */
    public void pageFinished() {
        // Uses the first recorded http URL as the finished page, so it must follow at least one
        // page load, or get(0) throws.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, urls("http").get(0));
    }

    /** Launches the game, answers the permission, and waits until the page is told init succeeded. */
    public h5Activity startGame() {
        launch();
        answerPhonePermission(true);
        // The page URL arrives asynchronously after the permission answer, so it is polled for
        // before pageFinished can use it.
        waitFor("game page", new Callable<Boolean>() {
            public Boolean call() {
                return !urls("http").isEmpty();
            }
        });
        pageFinished();
        // A success code of '1' in initResult marks the game ready for the bridge calls tests make
        // next.
        waitForUrl("javascript:initResult('1'");
        return activity;
    }

    /** A new start of the app's process: its statics are made afresh, its stored data stays. */
    public h5Activity restart() throws Exception {
        // The old activity is destroyed before the reset, so its lifecycle callbacks cannot reach
        // the statics made afresh.
        controller.pause().stop().destroy();
        resetStatics();
        return startGame();
    }

    /** Starts the game and logs in as the page does; returns the loginSuc call. */
    public String startAndLogin() {
        startGame();
        bridge().login();
        // Returns the first matching URL, so in a test with later logins it stays the earliest
        // loginSuc.
        return waitForUrl("javascript:loginSuc(");
    }

    /** Takes the activities h5Activity started so far; returns the last one of type, or null. */
    public Intent started(Class<?> type) {
        Intent found = null;
        Intent intent;
        // Drains the whole queue, so intents of other types are consumed too, and a second call
        // sees only activities started later.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** The float button's window, or null when none was added. */
    public View floatWindow() {
        // The float button is looked for among the windows the shadow window manager holds, by the
        // one containing x_btn, not in the activity's own layout.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view.findViewById(R.id.x_btn) != null) {
                return view;
            }
        }
        return null;
    }

    public OnlyJSinterface bridge() {
        // Returns the object the activity registered under OnlySDK, so calling it runs the same
        // methods the page's JavaScript would.
        return (OnlyJSinterface) shadowOf(webView).getJavascriptInterface("OnlySDK");
    }

    public List<String> urls() {
        // Copies the recording shadow's list, so callers iterate a snapshot while worker threads
        // may still add URLs.
        return new ArrayList<String>(((RecordingWebView) Shadow.extract(webView)).urls);
    }

    /** The URLs given to the web view that start with prefix. */
    public List<String> urls(String prefix) {
        List<String> found = new ArrayList<String>();
        for (String url : urls()) {
            if (url.startsWith(prefix)) {
                found.add(url);
            }
        }
        return found;
    }

    public String waitForUrl(final String prefix) {
        waitFor(prefix, new Callable<Boolean>() {
            public Boolean call() {
                return !urls(prefix).isEmpty();
            }
        });
        // Returns the earliest matching URL, not necessarily the one that ended the wait.
        return urls(prefix).get(0);
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Uses wall-clock time, not the looper's, so worker threads get real time to finish, and
        // the 20 ms sleep lets them run between idles.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The condition is checked before the deadline, so one met on the last idle still
                // passes.
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Only exceptions from the condition or the sleep land here; fail throws an Error,
            // which passes straight through.
            throw new AssertionError(e);
        }
    }

    /** Lets the worker threads and the main looper run for a while. */
    public static void settle(long millis) {
        // Unlike waitFor it has no condition and always runs the full time; a millis of zero or
        // less returns without idling.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Robolectric keeps one class loader, so the app's singletons and stand-ins are made afresh. */
    public static void resetStatics() throws Exception {
        // Posts still on their way end first, so that none writes through the statics made afresh.
        Object http = getStatic(Class.forName("sdk.core.async.AsyncHttp"), "instance");
        // The executor is read before the singletons are cleared, because setting
        // AsyncHttp.instance to null below would lose the handle to it.
        ExecutorService posts = http == null ? null : (ExecutorService) getField(http, "executor");
        if (posts != null) {
            posts.shutdown();
            // Waits up to ten seconds; after that the reset goes on either way.
            posts.awaitTermination(10, TimeUnit.SECONDS);
        }
        String[] singletons = {"app.common.PermissionManager", "app.session.LoginManager", "app.session.SdkManager",
                "app.session.AccountStore", "app.session.HelpManager", "app.session.FloatView", "app.login.LoginHelper",
                "xsdk.pay.google.PayManager", "xsdk.pay.google.BillingHelper", "com.zallazo.hwsdk.util.FacebookUtil",
                "com.zallazo.hwsdk.util.FireBaseUtil", "com.zallazo.hwsdk.util.AppsFlyersUtil",
                "com.zallazo.hwsdk.view.ReviewDialogUtil", "com.zallazo.sdk.platform.OnlyPlatform",
                "com.zallazo.sdk.OnlySDK", "com.zallazo.sdk.plugin.OnlyAdvertise", "com.zallazo.sdk.XSDK",
                "com.zallazo.sdk.AdAlinceSDK", "sdk.core.PlatformSdk", "sdk.core.async.AsyncHttp",
                "com.facebook.login.LoginManager"};
        // Each class must declare a static field named instance, or getDeclaredField throws and
        // the reset stops partway through the list.
        for (String name : singletons) {
            setStatic(Class.forName(name), "instance", null);
        }
        // Logger and LoginManager$InstanceHolder get fresh objects rather than null; newInstance
        // reaches their no-argument constructors even when private.
        setStatic(Class.forName("app.log.Logger"), "instance", newInstance(Class.forName("app.log.Logger")));
        setStatic(Class.forName("app.login.LoginManager$InstanceHolder"), "instance",
                newInstance(Class.forName("app.login.LoginManager")));
        // These cached statics are cleared so that the next application fills them again for
        // itself.
        setStatic(Class.forName("app.ui.SpUtil"), "prefs", null);
        setStatic(Class.forName("app.ui.AppUtil"), "deviceId", null);
        setStatic(Class.forName("app.ui.ResourceUtil"), "mainHandler", null);
        setStatic(Class.forName("com.zallazo.hwsdk.util.CommParams"), "activity", null);
        // h5Activity's public statics are set directly, so that init and login state and pending
        // pay parameters do not carry into the next test.
        h5Activity.isInit = false;
        h5Activity.isLogin = false;
        h5Activity.payParams = null;
        // The libraries' recorded calls and state are reset as well, so values such as
        // IronSource's show count start again at zero.
        BillingClient.reset();
        IronSource.reset();
        AppEventsLogger.reset();
        AppsFlyerLib.reset();
        FirebaseAnalytics.reset();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static Object newInstance(Class<?> type) throws Exception {
        // getDeclaredConstructor throws when the class declares no constructor without arguments.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static Object getField(Object object, String name) throws Exception {
        // Looks only in the object's own class, not its superclasses, so the field must be
        // declared there.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
