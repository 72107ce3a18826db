/*
 * Checks the login screens and the float button through GameHarness. Logging out opens
 * LoginActivity, whose Google, Facebook and guest buttons are answered by delivering results to
 * the activity that asked for them. The auto-login of the stored account is also checked after a
 * restart. The float-button tests tap its window and read the menu shown, the activity started and
 * the web view's reloads. Success is judged by the count of loginSuc calls the page received, the
 * stub server's user records and AccountStore's current user.
 */
package com.zallazo.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jszl.and.tw.R;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.activities.UserCenterActivity;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.AutoLoginDialog;
import app.session.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    @Rule
    public final GameHarness game = new GameHarness();

    /** Logs in as a guest, then out: the SDK opens its login screen. */
    private LoginActivity openLoginScreen() {
        game.startAndLogin();
        game.bridge().logout();
        // Robolectric records started intents without starting them, so the LoginActivity intent
        // that logout started is built into a real activity here.
        Intent intent = game.started(LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static Intent googleAccount(String id) {
        // Fills every extra of a sign-in result from the one id: an email and a display name
        // derived from it, and an id token, which is enough for a whole account.
        return new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, id).putExtra(GoogleSignInAccount.EXTRA_EMAIL, id + "@mail.test")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Player " + id).putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "tok-" + id);
    }

    /** Delivers the host's answer to the last activity that screen started for a result. */
    private static void answer(Activity screen, int resultCode, Intent data) {
        // Takes the oldest pending request, so each call consumes one; when the screen started
        // nothing for a result, request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, resultCode, data);
    }

    private String userWithChannel(String channel, String uid) {
        // Finds the server user whose field for the given channel holds uid; these tests use
        // channel1 for Google ids and channel2 for Facebook ids.
        for (Map<String, String> user : game.server.users.values()) {
            if (uid.equals(user.get(channel))) {
                return user.get("userId");
            }
        }
        return null;
    }

    private void waitForLogins(final int count) {
        GameHarness.waitFor(count + " logins", new Callable<Boolean>() {
            public Boolean call() {
                // Requires exactly count, so a duplicate loginSuc would keep waiting until the
                // timeout; 2 here means the guest login before the logout plus the new one.
                return game.urls("javascript:loginSuc(").size() == count;
            }
        });
    }

    @Test
    public void googleLogin() {
        LoginActivity screen = openLoginScreen();
        screen.findViewById(R.id.x_login_google).performClick();
        answer(screen, Activity.RESULT_OK, googleAccount("g|1"));
        waitForLogins(2);
        String userId = userWithChannel("channel1", "g|1");
        assertEquals(userId, AccountStore.getInstance().getCurrentUser().getId());
        // The username is the display name that googleAccount built, Player g|1.
        assertEquals("Player g|1", AccountStore.getInstance().getActiveUser(screen).getUsername());
        // A successful login closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledGoogleSignInShowsItsFailure() {
        LoginActivity screen = openLoginScreen();
        screen.findViewById(R.id.x_login_google).performClick();
        answer(screen, Activity.RESULT_CANCELED, null);
        // A cancelled result shows a failure toast and leaves no current user, since the logout
        // had cleared the guest.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("login failed:"));
        assertNull(AccountStore.getInstance().getCurrentUser());
    }

    @Test
    public void facebookLogin() {
        LoginActivity screen = openLoginScreen();
        screen.findViewById(R.id.x_login_facebook).performClick();
        answer(screen, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-7"));
        waitForLogins(2);
        assertEquals(userWithChannel("channel2", "fb-7"), AccountStore.getInstance().getCurrentUser().getId());
    }

    @Test
    public void guestLoginAfterConfirming() {
        LoginActivity screen = openLoginScreen();
        screen.findViewById(R.id.x_login_guest).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The guest button first asks for confirmation with the visitor reminder, and the login
        // happens only on OK.
        assertEquals(screen.getString(R.string.x_visitor_reminder), ((TextView) confirm.findViewById(R.id.x_confirm_content)).getText().toString());
        confirm.findViewById(R.id.x_confirm_ok).performClick();
        waitForLogins(2);
        assertTrue(AccountStore.getInstance().isTouristLogin(screen));
    }

    @Test
    public void nextStartLogsTheStoredAccountInAgain() throws Exception {
        LoginActivity screen = openLoginScreen();
        screen.findViewById(R.id.x_login_google).performClick();
        answer(screen, Activity.RESULT_OK, googleAccount("g-2"));
        waitForLogins(2);

        // restart keeps the stored data, so login now offers the stored Google account in
        // AutoLoginDialog.
        game.restart();
        game.bridge().login();
        shadowOf(Looper.getMainLooper()).idle();
        AutoLoginDialog dialog = (AutoLoginDialog) game.activity.getFragmentManager().findFragmentByTag("AutoLoginDialog");
        String name = ((TextView) dialog.getView().findViewById(R.id.x_autologin_username)).getText().toString();
        assertEquals(AccountStore.getInstance().getActiveUser(game.activity).getUsername(), name);
        // The dialog's sign-in was started for a result by the game activity, so the answer goes
        // there.
        answer(game.activity, Activity.RESULT_OK, googleAccount("g-2"));
        GameHarness.waitFor("tip", new Callable<Boolean>() {
            public Boolean call() {
                return game.activity.getString(R.string.x_login_suc).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The page hears of the login only later: no loginSuc after the toast, and one after
        // idling the looper for 1600 ms.
        assertTrue(game.urls("javascript:loginSuc(").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        game.waitForUrl("javascript:loginSuc(");
        assertEquals(userWithChannel("channel1", "g-2"), AccountStore.getInstance().getCurrentUser().getId());
    }

    @Test
    public void failedAutoLoginAfterTheGameClosedOpensNothing() throws Exception {
        LoginActivity screen = openLoginScreen();
        screen.findViewById(R.id.x_login_google).performClick();
        answer(screen, Activity.RESULT_OK, googleAccount("g-4"));
        waitForLogins(2);

        game.restart();
        game.bridge().login();
        shadowOf(Looper.getMainLooper()).idle();
        answer(game.activity, Activity.RESULT_CANCELED, null);
        // The activity is destroyed before the 1600 ms that follow a failed auto-login have run,
        // and after them no LoginActivity may have been started.
        game.controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(game.started(LoginActivity.class));
    }

    @Test
    public void autoLoginDialogCanChangeAccount() throws Exception {
        LoginActivity screen = openLoginScreen();
        screen.findViewById(R.id.x_login_google).performClick();
        answer(screen, Activity.RESULT_OK, googleAccount("g-3"));
        waitForLogins(2);

        game.restart();
        game.bridge().login();
        shadowOf(Looper.getMainLooper()).idle();
        AutoLoginDialog dialog = (AutoLoginDialog) game.activity.getFragmentManager().findFragmentByTag("AutoLoginDialog");
        // Changing the user from the dialog opens the login screen instead of logging in.
        dialog.getView().findViewById(R.id.x_autologin_changeuser).performClick();
        assertNotNull(game.started(LoginActivity.class));
    }

    private static void tap(View view) {
        // Sends a down and an up at the same point 50 ms apart, so the view sees a short press
        // without movement.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void floatButtonMenuAndTuck() {
        game.startAndLogin();
        View window = game.floatWindow();
        View menu = window.findViewById(R.id.x_xmt_msg);
        // The first tap opens the menu and the second tap closes it.
        tap(window.findViewById(R.id.x_btn));
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(window.findViewById(R.id.x_btn));
        assertEquals(View.GONE, menu.getVisibility());

        final View parent = window.findViewById(R.id.x_float_parent);
        // Left alone, the button slides partly past the left edge, which shows as a negative
        // leftMargin.
        GameHarness.waitFor("tucked to the edge", new Callable<Boolean>() {
            public Boolean call() {
                return ((RelativeLayout.LayoutParams) parent.getLayoutParams()).leftMargin < 0;
            }
        });

        window.findViewById(R.id.x_xmt_title1).performClick();
        Intent centre = game.started(UserCenterActivity.class);
        String userId = AccountStore.getInstance().getCurrentUser().getId();
        // The account-centre URL starts from the server's base URL and carries the game id, the
        // current user id and a token.
        assertTrue(centre.getStringExtra("url").startsWith(game.server.getBaseUrl() + "/xsuc/account-center/?gameId="
                + game.appId + "&uid=" + userId + "&token="));

        // This menu entry hides the whole float window.
        window.findViewById(R.id.x_xmt_title4).performClick();
        assertEquals(View.GONE, window.getVisibility());
    }

    /** The game's activity is destroyed a moment after a touch, and the game starts again. */
    @Test
    public void floatButtonLeavesWithItsActivityAndShowsOnTheNext() {
        game.startAndLogin();
        View first = game.floatWindow();
        tap(first.findViewById(R.id.x_btn));
        // The activity is destroyed right after a tap, and its float window must go with it. The 3
        // seconds of idling let any delayed work from the tap run before the next start.
        game.controller.pause().stop().destroy();
        assertFalse(first.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        game.startAndLogin();
        View window = game.floatWindow();
        assertTrue(window.isAttachedToWindow());
        assertEquals(View.VISIBLE, window.getVisibility());
    }

    @Test
    public void floatMenuSwitchesAccountAndNeedsAUser() {
        game.startAndLogin();
        View window = game.floatWindow();
        // Switching account clears the current user, reloads the page once and opens the login
        // screen.
        window.findViewById(R.id.x_xmt_title3).performClick();
        assertNull(AccountStore.getInstance().getCurrentUser());
        assertEquals(1, shadowOf(game.webView).getReloadInvocations());
        assertNotNull(game.started(LoginActivity.class));

        // With no user left, the account-centre entry only shows the need-login toast and starts
        // nothing.
        window.findViewById(R.id.x_xmt_title1).performClick();
        assertEquals(game.activity.getString(R.string.x_need_login), ShadowToast.getTextOfLatestToast());
        assertNull(game.started(UserCenterActivity.class));
    }
}
