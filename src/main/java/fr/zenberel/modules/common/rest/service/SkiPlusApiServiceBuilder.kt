/*
 * Picks the US or French base URL from ClientConfig's isAppUS flag once, at construction, and adds
 * a "Connection: Close" header to every request.
 */
package fr.zenberel.modules.common.rest.service

import fr.zenberel.modules.common.config.ClientConfig

import okhttp3.Request

class SkiPlusApiServiceBuilder : AbstractServiceBuilder(
        (if (ClientConfig.getInstance().isAppUS)
            "https://apps.service-us.example:8080/service-ws/ws"
        else
            "https://apps.service-fr.example:8080/service-ws/ws") + "/") {

    override fun addHeaders(builder: Request.Builder) {
        super.addHeaders(builder)

        builder.addHeader("Connection", "Close")
    }
}
