/*
 * Creates Retrofit service proxies for one base URL. The fluent setters store a log policy and
 * timeouts, and build() turns them into a new OkHttpClient and Retrofit instance on each call, so
 * settings must be made before build(). Subclasses hook in at two points: alterRequest and
 * addHeaders run on every request inside an interceptor, and the two configure methods run last on
 * each builder, after the defaults are set.
 */
package fr.zenberel.modules.common.rest.service

import fr.zenberel.modules.common.rest.httpconverter.QualifiedTypeConverterFactory
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.JsonConverterFactory
import fr.zenberel.modules.common.rest.httpconverter.xmlconverter.XmlConverterFactory

import android.os.Handler
import android.os.Looper

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

/**
 * server becomes the Retrofit base URL, and Retrofit rejects a base URL whose path does not end
 * with "/".
 */
abstract class AbstractServiceBuilder(private val server: String) {

    enum class LogPolicy {
        NO_LOG, BASIC, ALL
    }

    companion object {
        const val SECOND = 1
        const val MINUTE = 60
        const val HOUR = 3600
        const val DAY = 86400
    }

    /**
     * Set logging policy.
     */
    private var logPolicy = LogPolicy.BASIC
    /**
     * Returns this so that calls chain, but the chained type is AbstractServiceBuilder, so
     * subclass-only methods must be called first.
     */
    fun logPolicy(policy: LogPolicy): AbstractServiceBuilder  {
        logPolicy = policy
        return this
    }

    /**
     * Set the connectTimeout value in seconds.
     */
    private var connectTimeout = 60
    /**
     * Stored as seconds and converted to a Long only when the client is built, and OkHttp treats 0
     * as no timeout.
     */
    fun setConnectTimeout(connectTimeout: Int): AbstractServiceBuilder {
        this.connectTimeout = connectTimeout
        return this
    }

    /**
     * Set the readTimeout value in seconds.
     */
    private var readTimeout = 60
    fun setReadTimeout(readTimeout: Int): AbstractServiceBuilder {
        this.readTimeout = readTimeout
        return this
    }

    /**
     * Set the writeTimeout value in seconds.
     */
    private var writeTimeout = 60
    fun setWriteTimeout(writeTimeout: Int): AbstractServiceBuilder {
        this.writeTimeout = writeTimeout
        return this
    }

    /**
     * Each call builds a fresh client and Retrofit, so a setter called afterwards affects only
     * later builds.
     */
    fun <T> build(service: Class<T>): T {
        return buildRetrofit().create(service)
    }

    private fun buildRetrofit(): Retrofit {
        val builder = Retrofit.Builder()
                .client(buildOkHttpClient())
                .baseUrl(server)
                .addConverterFactory(QualifiedTypeConverterFactory(
                        JsonConverterFactory.create(), XmlConverterFactory.create()))
                // answers on the main thread, as Retrofit does by itself on a device only
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        // Runs after the defaults and before build(), and Retrofit tries converter factories in
        // the order they were added, so any factory added here comes after
        // QualifiedTypeConverterFactory.
        configureRetrofit(builder)
        return builder.build()
    }

    private fun buildOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
                .connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
                .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
                .writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
        // Added before the logging interceptor, and application interceptors run in the order they
        // were added, so the log shows the altered request with its headers.
        builder.addInterceptor { chain ->
            val requestBuilder = alterRequest(chain.request()).newBuilder()
            // Headers are added after alterRequest, so they survive even if alterRequest returns a
            // different request.
            addHeaders(requestBuilder)
            val request = requestBuilder.build()
            chain.proceed(request)
        }
        // NO_LOG adds no logging interceptor at all, rather than one set to level NONE.
        if (logPolicy != LogPolicy.NO_LOG) {
            val level = when(logPolicy) {
                LogPolicy.BASIC -> HttpLoggingInterceptor.Level.BASIC
                // ALL maps to BODY, which logs headers and full bodies.
                LogPolicy.ALL -> HttpLoggingInterceptor.Level.BODY
                else -> HttpLoggingInterceptor.Level.NONE
            }
            val logging = HttpLoggingInterceptor().setLevel(level)
            builder.addInterceptor(logging)
        }
        // Called last, so a subclass can override the timeouts or add interceptors that run after
        // logging.
        configureOkHttpClient(builder)
        return builder.build()
    }

    protected open fun addHeaders(builder: Request.Builder) {}

    protected open fun alterRequest(request: Request) = request

    protected open fun configureRetrofit(retrofitBuilder: Retrofit.Builder) {}

    protected open fun configureOkHttpClient(okHttpBuilder: OkHttpClient.Builder) {}
}
