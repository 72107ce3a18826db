// Stand-in for the Facebook SDK: access token and the current one, written from its callers.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId) {
        this(token, userId, null);
    }

    /** expires null means it never expires. */
    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Only held in memory here, whereas the Facebook SDK also saves the current token and
        // broadcasts the change.
        currentAccessToken = accessToken;
    }

    /** Token string. */
    public String m() {
        return token;
    }

    /** User id. */
    public String n() {
        return userId;
    }

    /** Is expired. */
    public boolean o() {
        return expires != null && !expires.after(new Date());
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " expired:" + o() + "}";
    }
}
