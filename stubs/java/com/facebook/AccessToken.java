// Stand-in for the Facebook Android SDK (com.facebook:facebook-login): only the members the login module calls.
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
