/*
 * Drives the page-facing jobs of the JavaScript bridge from game.bridge() inside Robolectric:
 * login, logout, switching account, role data, device facts and init. GameHarness supplies the
 * activity, the stub server and the record of loaded URLs. Each test calls bridge methods as the
 * page would, then checks three sides: the stub server's users, devices and roles maps, the
 * javascript: URLs the SDK sent back into the web view, and local state in AccountStore, the float
 * window and started screens. Results that arrive later are awaited with waitFor and waitForUrl,
 * or given a fixed settle time when the check is that nothing arrives.
 */
package com.zallazo.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xxx.sdk.activities.LoginActivity;
import com.zallazo.sdk.OnlySDK;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.model.GameInfo;
import app.session.AccountStore;
import app.session.LoginManager;
import sdk.callback.PayCallback;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    @Rule
    public final GameHarness game = new GameHarness();

    @Test
    public void firstLoginIsAGuestLoginWithoutAScreen() throws Exception {
        // The returned text is treated as the loginSuc call the page received, so it must carry
        // the id the SDK now holds for the current user.
        String loginSuc = game.startAndLogin();
        String userId = AccountStore.getInstance().getCurrentUser().getId();
        assertTrue(game.server.users.containsKey(userId));
        assertTrue(loginSuc, loginSuc.contains("\"userId\":\"" + userId + "\""));
        assertNull(game.started(LoginActivity.class));
        assertEquals(View.VISIBLE, game.floatWindow().getVisibility());
        // Clearing first limits the scan below to log lines written from the token lookup onward,
        // so the token must not appear in anything that lookup logs.
        ShadowLog.clear();
        String token = AccountStore.getInstance().getActiveUser(game.activity).getToken();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    @Test
    public void loginBeforeInitOrRepeatedAtOnceDoesNothing() {
        game.launch();
        // Called before answerPhonePermission, while init has not run; the empty users map after
        // 300 ms shows the call was dropped rather than queued.
        game.bridge().login();
        GameHarness.settle(300);
        assertTrue(game.server.users.isEmpty());

        game.answerPhonePermission(true);
        // Any loaded http URL is taken as the sign that init has moved past the permission answer.
        GameHarness.waitFor("init", new Callable<Boolean>() {
            public Boolean call() {
                return !game.urls("http").isEmpty();
            }
        });
        game.pageFinished();
        // Two calls back to back: the settle after the first loginSuc leaves time for a second
        // one, and the count of 1 shows the repeat was ignored.
        game.bridge().login();
        game.bridge().login();
        game.waitForUrl("javascript:loginSuc(");
        GameHarness.settle(500);
        assertEquals(1, game.urls("javascript:loginSuc(").size());
    }

    @Test
    public void refusedLoginReachesThePageAsLoginFail() {
        game.startGame();
        // With the device records gone the server refuses the login, which the page sees as
        // loginFail with code '5', and no current user is kept.
        game.server.devices.clear();
        game.bridge().login();
        game.waitForUrl("javascript:loginFail('5'");
        assertNull(AccountStore.getInstance().getCurrentUser());
        // Checks escaping of the message: the single quote passes as is, while each double quote
        // reaches the page as \" inside a double-quoted argument, so the Java literal below
        // decodes to loginFail('5',"can't sign in: \"x\"").
        OnlySDK.getInstance().onResult(5, "can't sign in: \"x\"");
        game.waitForUrl("javascript:loginFail('5',\"can't sign in: \\\"x\\\"\")");
    }

    @Test
    public void logoutReloadsThePageAndOpensTheLoginScreen() {
        game.startAndLogin();
        game.bridge().logout();
        assertEquals(1, shadowOf(game.webView).getReloadInvocations());
        assertFalse(AccountStore.getInstance().isTouristLogin(game.activity));
        assertEquals(View.GONE, game.floatWindow().getVisibility());
        assertNotNull(game.started(LoginActivity.class));
    }

    @Test
    public void switchLoginLogsOutThenLogsInAgain() {
        game.startAndLogin();
        game.bridge().switchlogin();
        assertNull(AccountStore.getInstance().getCurrentUser());
        assertEquals(1, shadowOf(game.webView).getReloadInvocations());
        assertNotNull(game.started(LoginActivity.class));
    }

    @Test
    public void roleDataReachesTheServerAndTheTrackers() throws Exception {
        game.startAndLogin();
        // serverID is sent as the JSON number 7 and must arrive on the server as the string "7";
        // roleName is checked in the local user-centre record rather than on the server.
        game.bridge().submitData("{\"dataType\":3,\"roleID\":\"r42\",\"roleName\":\"Mage\",\"serverID\":7,"
                + "\"serverName\":\"S7\",\"roleLevel\":\"12\",\"vip\":\"2\"}");
        GameHarness.waitFor("role record", new Callable<Boolean>() {
            public Boolean call() {
                return !game.server.roles.isEmpty();
            }
        });
        Map<String, String> role = game.server.roles.get(0);
        assertEquals("7", role.get("serverID"));
        assertEquals("r42", role.get("roleID"));
        assertEquals("S7", role.get("serverName"));
        assertEquals("12", role.get("roleLevel"));
        JSONObject record = AccountStore.getInstance().getUserCenterList(game.activity).get(0).toJson();
        assertEquals("S7", record.getString("serverName"));
        assertEquals("Mage", record.getString("roleName"));
        assertEquals("af_role", AppsFlyerLib.getLoggedEvents().get(0).name);
        assertFalse(FirebaseAnalytics.getLoggedEvents().isEmpty());
        assertFalse(AppEventsLogger.getLoggedEvents().isEmpty());
    }

    @Test
    public void roleDataWithoutAUserFailsWithCode2() {
        game.startGame();
        // A one-element array lets the anonymous callback write the result.
        final int[] code = {0};
        // No login has happened, so the empty GameInfo is refused with code 2 and nothing reaches
        // the server; asserting right after the call shows the callback runs before submitGameData
        // returns.
        LoginManager.getInstance().submitGameData(game.activity, new GameInfo(), new PayCallback() {
            public void onSuccess() {
                code[0] = 1;
            }

            public void onFailed(int errorCode) {
                code[0] = errorCode;
            }
        });
        assertEquals(2, code[0]);
        assertTrue(game.server.roles.isEmpty());
    }

    @Test
    public void deviceFactsLanguageInitAndLog() throws Exception {
        game.startGame();
        OnlyJSinterface bridge = game.bridge();
        JSONObject device = new JSONObject(bridge.getDevicesInfo());
        assertEquals(AccountStore.getInstance().getDeviceId(game.activity), device.getString("deviceId"));
        assertEquals("android", device.getString("os"));
        assertEquals("en", bridge.getSystemLanguage());
        bridge.initsdk();
        // The second argument is matched as the text 'unkown', exactly as the SDK sends it.
        game.waitForUrl("javascript:initResult('1','unkown'");
        // No assertion follows: the call only has to return without throwing.
        bridge.androidlog("hello");
    }
}
