// Stand-in for the Facebook SDK's access token (a sign-in service): nobody signs in with Facebook
// here, so there is no current token until one is set.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
