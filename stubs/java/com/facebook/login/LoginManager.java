// Stand-in for the Facebook Android SDK (com.facebook:facebook-login): only the members the login module calls.
// Facebook sign-in cannot be had here: every login attempt ends in onError, as the real SDK does when Facebook is
// unreachable.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK registers the callback on callbackManager; this stub ignores callbackManager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook sign-in is not available (stand-in)"));
        }
    }

    public void logOut() {
    }
}
