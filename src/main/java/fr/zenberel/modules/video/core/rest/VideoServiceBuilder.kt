package fr.zenberel.modules.video.core.rest

import fr.zenberel.modules.common.rest.service.AbstractServiceBuilder

/**
 * Services of an outside video platform at [server]. When the JVM system property [ROOT_URL_PROPERTY] (the setting
 * that points the app's root URL at the stand-in server in runs and tests) is set, the platform is reached at
 * that root URL + "/" + [stubPath] instead.
 */
class VideoServiceBuilder(server: String, stubPath: String) : AbstractServiceBuilder(
        System.getProperty(ROOT_URL_PROPERTY)?.let { "$it/$stubPath/" } ?: server) {

    // Both URLs end in "/", and the root URL branch also appends one. Retrofit resolves the
    // relative paths of the service annotations against a base URL that ends in "/".
    companion object {
        const val ROOT_URL_PROPERTY = "zenberel.rootUrl"
        const val YOUTUBE_URL = "https://www.googleapis.com/youtube/v3/"
        const val DAILYMOTION_URL = "https://api.dailymotion.com/"
    }
}
