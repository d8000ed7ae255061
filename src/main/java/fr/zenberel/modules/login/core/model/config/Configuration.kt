package fr.zenberel.modules.login.core.model.config

import java.io.Serializable

/**
 * Login configuration of a login source: whether the login can be passed, and the ways to log in.
 */
class Configuration : Serializable {
    /**
     * By default the login can be passed and no provider is offered.
     */
    var mandatory: Boolean = false
    var providers: List<Provider> = emptyList()
}
