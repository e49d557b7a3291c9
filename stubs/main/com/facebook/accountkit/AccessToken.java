// Stand-in for Facebook AccountKit (a sign-in service, not served): an access token; d() is its
// token string ("phone:" + the digits of the number logged in with).
package com.facebook.accountkit;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String d() {
        return token;
    }
}
