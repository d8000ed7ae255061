// Stand-in for the Facebook Android SDK (com.facebook:facebook-login): only the members the login module calls.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
