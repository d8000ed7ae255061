package fr.zenberel.modules.login.core.model.config

/**
 * Login with the user name and password of the app's own accounts, with the web pages to reset a password and to
 * sign up.
 */
class InAppProvider : Provider() {
    /**
     * Both pages are optional and stay null when the configuration gives none.
     */
    var urlForgotPassword: String? = null
    var urlSignin: String? = null
}
