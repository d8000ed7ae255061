package fr.zenberel.modules.login

import android.app.Activity
import fr.zenberel.modules.common.config.Config

/**
 * Opens url in the app's web page screen.
 */
fun browseTo(activity: Activity, url: String) {
    // The url opens inside the app, not in an outside browser.
    Config.showUi(activity, Config.getWeb(null, url), null)
}
