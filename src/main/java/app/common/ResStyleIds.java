/*
 * Holds the style resource name that AutoLoginDialog resolves for its window animations.
 */
package app.common;

public class ResStyleIds {
    public static String AUTOLOGIN_DIALOG_ANIM = "R.style.x_autologin_dialog_anim";
}
