/*
 * Holds one login outcome, built empty for Gson to fill, as a failure carrying its message, or as
 * a success of an existing user. After construction the class itself offers only setExtension to
 * change a field.
 */
package com.zallazo.sdk.verify;

/**
 * Login result handed to the game; plain fields, since it is serialised with Gson.
 */
public class OToken {
    private boolean suc;
    private boolean newUser;
    private String sdkUserId;
    private String userId;
    private String username;
    private String token;
    private String msg;
    private String extension;

    public OToken() {
    }

    // a failed login carrying the reason
    public OToken(String msg) {
        this.suc = false;
        this.msg = msg;
    }

    // a successful login of an existing user
    public OToken(String userId, String username, String token) {
        this.suc = true;
        this.newUser = false;
        // Both ids take the same value, so getSdkUserId and getUserId agree on any success built
        // here.
        this.sdkUserId = userId;
        this.userId = userId;
        this.username = username;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMsg() {
        return msg;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
