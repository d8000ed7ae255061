// Stand-in for the Facebook Android SDK (com.facebook:facebook-login), which needs Facebook's servers and app: only
// the members the login module calls.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false, unlike the SDK, whose manager returns true once a registered callback
            // handles the result.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
