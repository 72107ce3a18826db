/*
 * Command-line start that runs the single Run test through JUnitCore. GameHarness brings up the
 * stub server, startGame launches the game until init is done, and the test prints the loaded web
 * view URLs, the toasts and the dialogs. main prints each failure and exits with status 0 only if
 * the run succeeded.
 */
package com.zallazo.hwsdk;

import android.app.Dialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (README): the stub server, then h5Application and h5Activity in Robolectric as
 * Android would run them, until the SDK's init is done; prints what the screen shows.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getMessage());
        }
        // Robolectric's threads keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * A public static nested class so JUnitCore can create it; the Robolectric runner and the
     * GameHarness rule give it the same setup the tests use.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Rule
        public final GameHarness game = new GameHarness();

        @Test
        public void run() {
            System.out.println("stub server on " + game.server.getBaseUrl());
            game.startGame();
            System.out.println("== web view ==");
            for (String url : game.urls()) {
                System.out.println(url);
            }
            System.out.println("== toasts: " + ShadowToast.shownToastCount() + " ==");
            // getTextOfLatestToast is read only when at least one toast was shown.
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("latest: " + ShadowToast.getTextOfLatestToast());
            }
            System.out.println("== dialogs ==");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The shown-dialogs list also keeps closed dialogs, so each one is marked when it
                // is still showing.
                System.out.println(dialog.getClass().getSimpleName() + (dialog.isShowing() ? " (showing)" : ""));
            }
        }
    }
}
