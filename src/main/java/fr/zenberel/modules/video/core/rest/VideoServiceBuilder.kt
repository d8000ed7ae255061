package fr.zenberel.modules.video.core.rest

import android.os.Handler
import android.os.Looper
import fr.zenberel.modules.common.rest.service.AbstractServiceBuilder
import retrofit2.Retrofit

/**
 * Services of an outside video platform at [server]. When the JVM system property [ROOT_URL_PROPERTY] (the setting
 * that points the app's root URL at the stand-in server in runs and tests) is set, the platform is reached at
 * that root URL + "/" + [stubPath] instead.
 */
class VideoServiceBuilder(server: String, stubPath: String) : AbstractServiceBuilder(
        System.getProperty(ROOT_URL_PROPERTY)?.let { "$it/$stubPath/" } ?: server) {

    /**
     * Answers are handed over on the main thread, as Retrofit does on a device (off a device it would use its
     * own thread).
     */
    override fun configureRetrofit(retrofitBuilder: Retrofit.Builder) {
        val main = Handler(Looper.getMainLooper())
        retrofitBuilder.callbackExecutor { main.post(it) }
    }

    companion object {
        const val ROOT_URL_PROPERTY = "zenberel.rootUrl"
        const val YOUTUBE_URL = "https://www.googleapis.com/youtube/v3/"
        const val DAILYMOTION_URL = "https://api.dailymotion.com/"
    }
}
