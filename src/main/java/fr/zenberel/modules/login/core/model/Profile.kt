package fr.zenberel.modules.login.core.model

import java.io.Serializable

/**
 * The logged-in user, as the server gives it at login; kept on the device until logout and sent as is to the web
 * pages through the JS bridge.
 */
class Profile : Serializable {
    /**
     * Each field stays null when the login answer does not hold it.
     */
    var id: String? = null
    var fullname: String? = null
    var email: String? = null
}
