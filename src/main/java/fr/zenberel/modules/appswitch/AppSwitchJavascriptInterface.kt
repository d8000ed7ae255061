/*
 * Bridges a WebView page to native config: getSelectedAppIds reads the favorite app ids from
 * ConfigLoaderManager and delivers them through the base class's callCallback rather than as a
 * return value.
 */
package fr.zenberel.modules.appswitch

import android.webkit.JavascriptInterface
import android.webkit.WebView
import fr.zenberel.modules.appswitch.core.AppSwitchManager
import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.config.ConfigLoaderManager
import fr.zenberel.modules.common.modules.ModuleType

class AppSwitchJavascriptInterface : BaseJavascriptInterface {

    private val manager = AppSwitchManager()

    constructor(webView: WebView, moduleType: ModuleType) : super(webView, moduleType)

    /**
     * JavaScript receives nothing from the call itself and must wait for the callback that
     * callCallback drives.
     */
    @JavascriptInterface
    fun getSelectedAppIds() {
        val favoriteAppIds = ConfigLoaderManager.getFavoriteAppIds()
        callCallback(favoriteAppIds)
    }

}
