// Stand-in for Google Sign-In: signed-in account, written from its callers.
package com.google.android.gms.auth.api.signin;

/**
 * Only the id, email, display name and ID token are kept, unlike Google Sign-In's account, which
 * also has a photo URL, names and scopes.
 */
public class GoogleSignInAccount {
    /** Extras of the sign-in activity result read by GoogleSignIn.getSignedInAccountFromIntent. */
    public static final String EXTRA_ID = "com.google.android.gms.auth.EXTRA_ID";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EXTRA_EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.EXTRA_DISPLAY_NAME";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.EXTRA_ID_TOKEN";

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
