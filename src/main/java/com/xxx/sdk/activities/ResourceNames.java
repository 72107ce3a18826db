/*
 * Holds the resource-name strings, in "R.type.name" form, that LoginActivity passes to
 * ResourceUtil.getResourceId for its layout, page views and slide animations. The fields are
 * package-private and not final, so any class in this package can read or reassign them.
 */
package com.xxx.sdk.activities;

public class ResourceNames {
    static String hwLoginView = "R.id.x_hw_login_view";

    static String loginView = "R.id.x_login_view";
    static String realNameAuthView = "R.id.x_realname_auth";
    static String registerUserView = "R.id.x_register_user_view";
    static String registerPhoneView = "R.id.x_register_phone_view";
    static String findPwdSelectView = "R.id.x_findpwd_select_view";
    static String findPwdHelpView = "R.id.x_findpwd_help_view";
    static String findPwdPhoneViewOne = "R.id.x_findpwd_phone_viewone";
    static String findPwdPhoneViewTwo = "R.id.x_findpwd_phone_viewtwo";
    static String bindPhoneView = "R.id.x_bindphone_view";
    static String loginLayout = "R.layout.x_user_login";
    static String animAppearToLeft = "R.anim.x_appear_to_left";
    static String animAppearToRight = "R.anim.x_appear_to_right";
    static String animDisappearToLeft = "R.anim.x_disappear_to_left";
    static String animDisappearToRight = "R.anim.x_disappear_to_right";
}
