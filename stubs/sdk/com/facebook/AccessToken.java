// Stand-in for the Facebook Android SDK core (a vendor service, not rebuilt): the access token of a login.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
