/*
 * Resource names kept as strings; AutoLoginDialog passes them straight to showTipThenDismiss as
 * the tip.
 */
package app.common;

public class ResStringIds {
    public static String LOGIN_SUCCESS = "R.string.x_login_suc";
    public static String AUTO_LOGIN_FAILED = "R.string.x_auto_login_failed";
}
