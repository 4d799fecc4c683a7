// Stand-in for the Facebook SDK's access token (see FacebookSdk.java); the current one is set by a
// successful sign-in and cleared by logOut.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Always false here because this stub keeps no expiry, whereas the SDK's token compares its
     * expiration date with the current time.
     */
    public boolean isExpired() {
        return false;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
