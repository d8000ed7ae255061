// Stand-in for the Facebook Android SDK (com.facebook:facebook-login): only the members the login module calls.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
