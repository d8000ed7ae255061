package fr.zenberel.modules.login.core.model.config

/**
 * Login with a Facebook account: the read permissions asked to Facebook.
 */
class FacebookProvider : Provider() {
    /**
     * Kept when the configuration JSON gives no permissions of its own.
     */
    var permissions: List<String> = listOf("public_profile", "email")
}
