package fr.zenberel.modules.login.core.rest

import fr.zenberel.modules.login.core.model.Profile

/**
 * Answer of a login or token call: the session token and the user, or the page the user must go through first.
 */
class SessionDTO {
    /**
     * Null when the server answers with a redirectUrl instead.
     */
    var token: String? = null
    var profile: Profile? = null
    var redirectUrl: String? = null
}
