/*
 * Maps a deep-link Uri to the item it names: an App, Module, Article or Webcam, or null. analyse
 * tests a fixed sequence of regexes against the whole Uri string and returns on the first pattern
 * that matches. Module lookups by type or analytics key go through the Config singleton. A link
 * forwarded to this app's own id is unwrapped and analysed again.
 */
package fr.zenberel.modules.common.deeplink

import android.net.Uri
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.model.item.App
import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.model.item.Module
import fr.zenberel.modules.common.model.item.Network
import fr.zenberel.modules.common.model.item.Webcam
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.utils.EnumUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class DeepLinkAnalyser {

    companion object {

        /**
         * Every pattern is anchored only at the end, so any prefix such as scheme and host is
         * ignored. The declared UnsupportedEncodingException comes from the UTF-8 decode of the
         * analytics value.
         */
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun analyse(uri: Uri): BaseItem? {

            //app
            val appMatchResult = Regex("application/(\\d+)$").find(uri.toString())
            // Checked before the forward pattern because this form must end right after the
            // digits. For example "x/application/12" gives App(12), while
            // "x/application/12/data/webcam/3" fails here and reaches the forward case. A digit
            // run too long for a Long makes toLong throw NumberFormatException, here and in the
            // other id cases.
            if (appMatchResult != null) {
                val appId = appMatchResult.groups[1]!!.value.toLong()
                return App(appId)
            }

            //forward to other app
            val forwardMatchResult = Regex("application/(\\d+)/(.*)$").find(uri.toString())
            if (forwardMatchResult != null) {
                val appId = forwardMatchResult.groups[1]!!.value.toLong()
                val forwardUri = Uri.Builder().scheme(uri.scheme)
                        .appendEncodedPath(forwardMatchResult.groups[2]!!.value).build()
                // A forward to this app's own configured id is resolved by recursion on the
                // rebuilt Uri, so "application/<own id>/data/article/5" yields Article 5. Any
                // other id gives an App that carries the rebuilt link in a Network.
                return if (appId == Config.getInstance().id.toLong()) {
                    analyse(forwardUri)
                } else {
                    App(appId, Network(null, forwardUri.toString(), false))
                }
            }


            //module id
            val sourceIdMatchResult = Regex("data/module/(\\d+)$").find(uri.toString())
            if (sourceIdMatchResult != null) {
                val sourceId = sourceIdMatchResult.groups[1]!!.value.toLong()
                val module = Module()
                module.id = sourceId
                return module
            }

            //module type
            val sourceTypeMatchResult = Regex("data/module\\?type=(\\w+)$").find(uri.toString())
            // Once the type pattern matches, the method returns here even when no source is
            // configured for that type, so the later patterns are not tried.
            if (sourceTypeMatchResult != null) {
                val type = EnumUtils.fromKey(ModuleType.values(), sourceTypeMatchResult.groups[1]!!.value)
                val firstSource = Config.getInstance().getFirstSourceForKey(type)
                if (firstSource != null) {
                    val module = Module()
                    module.id = firstSource.id
                    return module
                }
                return null
            }

            //module analytics
            val analyticsMatchResult = Regex("data/module\\?analytics=(.+)$").find(uri.toString())
            if (analyticsMatchResult != null) {
                val analytics = URLDecoder.decode(analyticsMatchResult.groups[1]!!.value, "UTF-8")
                val source = Config.getInstance().getSourceWithAnalytics(analytics)
                if (source != null) {
                    val module = Module()
                    module.id = source.id
                    return module
                }
                return null
            }


            //article id
            val articleIdMatchResult = Regex("data/article/(\\d+)$").find(uri.toString())
            if (articleIdMatchResult != null) {
                val articleId = articleIdMatchResult.groups[1]!!.value.toLong()
                val article = Article()
                article.id = articleId
                return article
            }

            //article importId
            val importIdMatchResult = Regex("data/article\\?importId=([ -~]+)$").find(uri.toString())
            if (importIdMatchResult != null) {
                val importId = importIdMatchResult.groups[1]!!.value
                val article = Article()
                article.importId = importId
                return article
            }


            //webcam id
            val webcamIdMatchResult = Regex("data/webcam/(\\d+)$").find(uri.toString())
            if (webcamIdMatchResult != null) {
                val webcamId = webcamIdMatchResult.groups[1]!!.value.toLong()
                val webcam = Webcam()
                webcam.id = webcamId
                return webcam
            }

            return null
        }
    }
}
