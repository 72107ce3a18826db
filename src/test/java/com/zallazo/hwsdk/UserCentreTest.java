/*
 * Tests the user centre and gift centre screens and the game's exit dialog; the two centres are
 * WebView screens whose pages talk to the app through a "platform" JavaScript interface.
 * openCentre logs in, opens the user centre from the float window menu and keeps that activity and
 * its bridge in the two fields, so every user-centre test must call it first. Account binding is
 * driven through the Facebook login result the screen asks for and checked on the stub server's
 * user map. The gift centre and exit dialog tests need only startGame.
 */
package com.zallazo.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.jszl.and.tw.R;
import com.xxx.sdk.activities.GiftCenterActivity;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.activities.UserCenterActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.session.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @Rule
    public final GameHarness game = new GameHarness();
    /**
     * Set by openCentre; stays null in tests that do not call it.
     */
    private UserCenterActivity centre;
    private UserCenterActivity.WebBridge platform;

    /** Logs in and opens the user centre from the float button's menu. */
    private void openCentre() {
        game.startAndLogin();
        game.floatWindow().findViewById(R.id.x_xmt_title1).performClick();
        // The screen is built from the intent the menu click started, so it receives the same
        // extras the app sent.
        centre = Robolectric.buildActivity(UserCenterActivity.class, game.started(UserCenterActivity.class)).setup().get();
        // The page's bridge, taken from what the screen registered under the name "platform".
        platform = (UserCenterActivity.WebBridge) shadowOf(webView(centre)).getJavascriptInterface("platform");
    }

    private static WebView webView(Activity screen) {
        return screen.findViewById(R.id.x_u_webaccount);
    }

    private void bindFacebook(String uid) {
        // bindLoginWithType(2) must start an activity for a result; it is answered at once with
        // RESULT_OK and Facebook login extras holding a fixed token and the given uid.
        platform.bindLoginWithType(2);
        ShadowActivity.IntentForResult request = shadowOf(centre).getNextStartedActivityForResult();
        shadowOf(centre).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, uid));
    }

    /**
     * Polls until the latest toast has exactly this text; an earlier, different toast does not end
     * the wait.
     */
    private void waitForToast(final String text) {
        GameHarness.waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void pageReadsTheUserAndCopies() throws Exception {
        openCentre();
        assertEquals(game.activity.getString(R.string.x_usercenter), ((TextView) centre.findViewById(R.id.x_u_title)).getText());
        assertTrue(shadowOf(webView(centre)).getLastLoadedUrl().contains("/xsuc/account-center/"));
        // getUserInfo returns a JSON array whose first record describes the current user; after
        // startAndLogin it carries loginType 4.
        JSONObject record = new JSONArray(platform.getUserInfo()).getJSONObject(0);
        assertEquals(AccountStore.getInstance().getCurrentUser().getId(), record.getString("userId"));
        assertEquals(4, record.getInt("loginType"));
        assertEquals("en", platform.getSystemLanguage());
        // Copying must put the text on the system clipboard and show the copy-success toast.
        platform.copyToClipboard("CODE-1");
        ClipboardManager clipboard = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(centre.getString(R.string.x_copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openLoginWithTypeOpensThatLogin() {
        openCentre();
        // Login type 1 closes the centre and starts LoginActivity with ucLoginType 1; once set up,
        // that screen starts the Google sign-in intent for a result.
        platform.openLoginWithType(1);
        assertTrue(centre.isFinishing());
        Intent login = game.started(LoginActivity.class);
        assertEquals(1, login.getIntExtra("ucLoginType", 0));
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN",
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void bindsAFacebookAccount() {
        openCentre();
        bindFacebook("fb-1");
        waitForToast(centre.getString(R.string.x_pay_bind_success));
        Map<String, String> user = game.server.users.get(AccountStore.getInstance().getCurrentUser().getId());
        assertEquals("fb-1", user.get("channel2"));
    }

    @Test
    public void bindRefusedForAnAccountOfAnotherUser() {
        openCentre();
        Map<String, String> other = new HashMap<String, String>();
        other.put("userId", "999");
        other.put("token", "t999");
        other.put("channel2", "fb-2");
        // Another user already owns Facebook uid fb-2 on the server, so binding it to the current
        // user must be refused.
        game.server.users.put("999", other);
        bindFacebook("fb-2");
        // Any toast ends the wait; the next line then requires that it is not the success text.
        GameHarness.waitFor("refusal", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertFalse(centre.getString(R.string.x_pay_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(game.server.users.get(AccountStore.getInstance().getCurrentUser().getId()).get("channel2"));
    }

    @Test
    public void helpCentreLogoutAndBack() throws Exception {
        openCentre();
        // The help button loads the help-center page in the same web view and changes the title,
        // polled until the load arrives.
        centre.findViewById(R.id.x_u_kefu).performClick();
        GameHarness.waitFor("help page", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(webView(centre)).getLastLoadedUrl().endsWith("/xsuc/help-center/");
            }
        });
        assertEquals(centre.getString(R.string.x_help_center), ((TextView) centre.findViewById(R.id.x_u_title)).getText());
        // The help data handed to the page carries the system language.
        assertEquals("en", new JSONObject(platform.getHelpData()).getString("language"));

        centre.findViewById(R.id.x_u_back).performClick();
        assertTrue(centre.isFinishing());
        // The bridge's logout reaches the game's own web view, which reloads once, even though the
        // centre is already finishing.
        platform.logout();
        assertEquals(1, shadowOf(game.webView).getReloadInvocations());
    }

    @Test
    public void giftCentre() {
        game.startGame();
        String url = game.server.getBaseUrl() + "/xsuc/gift/";
        Intent intent = new Intent(game.activity, GiftCenterActivity.class).putExtra("title", "Gifts").putExtra("url", url);
        GiftCenterActivity gifts = Robolectric.buildActivity(GiftCenterActivity.class, intent).setup().get();
        WebView web = webView(gifts);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Gifts", ((TextView) gifts.findViewById(R.id.x_u_title)).getText());
        // The client callbacks are called by hand because Robolectric's web view loads nothing;
        // page start must show a dialog and page finish must close it.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((GiftCenterActivity.ClipboardBridge) shadowOf(web).getJavascriptInterface("platform")).copyToClipboard("GIFT");
        assertEquals(gifts.getString(R.string.x_copy_success), ShadowToast.getTextOfLatestToast());
        gifts.findViewById(R.id.x_u_back).performClick();
        assertTrue(gifts.isFinishing());
        // A second instance checks that the other back button also closes the screen.
        GiftCenterActivity again = Robolectric.buildActivity(GiftCenterActivity.class, intent).setup().get();
        again.findViewById(R.id.x_u_backgame).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void backKeyShowsTheExitDialog() {
        game.startGame();
        // The back key opens the exit dialog instead of closing the game.
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        final Dialog exit = ShadowDialog.getLatestDialog();
        final View image = exit.findViewById(R.id.x_exit_image);
        // The picture arrives asynchronously and is set as a BitmapDrawable only then, so the
        // click is tested after it is in place.
        GameHarness.waitFor("exit picture", new Callable<Boolean>() {
            public Boolean call() {
                return image.getBackground() instanceof android.graphics.drawable.BitmapDrawable;
            }
        });
        image.performClick();
        // Clicking the picture must open the stub server's /h5/more.html with an ACTION_VIEW
        // intent.
        Intent link = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(game.server.getBaseUrl() + "/h5/more.html", link.getDataString());
        // Cancel only dismisses the dialog; the game activity keeps running.
        exit.findViewById(R.id.x_exit_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(game.activity.isFinishing());
    }
}
