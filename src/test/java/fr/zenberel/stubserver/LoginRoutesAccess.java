package fr.zenberel.stubserver;

import java.util.Map;

/** The stand-in server's open login sessions, for the login tests. */
public final class LoginRoutesAccess {
    /**
     * Returns SESSIONS itself, not a copy, so changes are shared with the server.
     */
    public static Map<String, String> sessions() {
        return LoginRoutes.SESSIONS;
    }
}
