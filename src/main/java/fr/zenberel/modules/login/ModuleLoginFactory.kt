/*
 * Plugs the login module into the module framework. It reports the LOGIN type, builds the login
 * fragment from values in the source configuration, supplies settings entries and creates
 * LoginJavascriptInterface for web views. Several methods create a fresh LoginManager and treat a
 * stored profile as being signed in, so the settings list and isConnected follow that state.
 */
package fr.zenberel.modules.login

import android.app.Activity
import android.content.Context
import android.webkit.WebView

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.modules.moduleLogin.LoginInterface
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemAction
import fr.zenberel.modules.common.settings.SettingsItemNamedAction
import fr.zenberel.modules.common.settings.SettingsSectionHeader
import fr.zenberel.modules.common.utils.ColorUtils
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.ui.LoginFragment_

import org.androidannotations.api.builder.FragmentBuilder

class ModuleLoginFactory : BaseModuleFactory(), LoginInterface {

    override fun getType(): ModuleType {
        return ModuleType.LOGIN
    }

    override fun buildFragmentBuilder(context: Context, args: Source): FragmentBuilder<*, out AbstractModuleFragment> {
        // Missing image URLs become empty strings. backgroundColor has no default and is passed to
        // ColorUtils.parseColor exactly as read.
        val backgroundImageUrl = args.getString("backgroundImage", "")
        val headerImageUrl = args.getString("headerImage", "")
        val backgroundColor = ColorUtils.parseColor(args.getString("backgroundColor"))

        return LoginFragment_.builder()
            .backgroundColor(backgroundColor)
            .backgroundImage(backgroundImageUrl)
            .headerImage(headerImageUrl)
    }

    override fun getModuleSettings(activity: Activity, args: Source): List<SettingsItem> {
        val values = mutableListOf<SettingsItem>()

        val sectionTitle = activity.getString(R.string.lp_login_settings_section_title)
        // The section header is always the first entry, whether or not a user is signed in.
        values.add(SettingsSectionHeader(sectionTitle))

        // When signed in, the list holds the header, a logout entry titled with the user's full
        // name and an account entry if myAccountUrl is present and not blank. That makes two or
        // three items, and the early return skips the login entry.
        LoginManager().loadProfile()?.let { profile ->
            val userName = profile.fullname
            val logoutTitle = activity.getString(R.string.lp_login_settings_logout)
            values.add(SettingsItemNamedAction(userName, logoutTitle) {
                LoginManager().logout(activity)
            })
            args.getString("myAccountUrl")?.let {
                if (it.isNotBlank()) {
                    val myAccountTitle = activity.getString(R.string.lp_login_my_account)
                    values.add(SettingsItemAction(myAccountTitle) {
                        browseTo(activity, it)
                    })
                }
            }
            return@getModuleSettings values
        }

        // When signed out, the list holds the header plus one entry that starts LoginActivity in
        // fullscreen mode for this source.
        val loginTitle = activity.getString(R.string.lp_login_settings_login)
        values.add(SettingsItemAction(loginTitle) {
            LoginActivity_.intent(activity)
                .sourceIdToLaunch(args.id)
                .fullscreenMode(true)
                .start()
        })
        return values
    }


    override fun getJavascriptInterface(webView: WebView): BaseJavascriptInterface {
        return LoginJavascriptInterface(webView, type)
    }

    /**
     * Reads launchOnStartup from the source configuration, and an absent key counts as false.
     */
    fun launchOnStartup(args: Source): Boolean {
        return args.getBoolean("launchOnStartup", false)
    }

    override fun isConnected(): Boolean {

        // Returns true exactly when LoginManager finds a stored profile.
        return LoginManager().loadProfile()?.let {
            return@isConnected true
        } ?: run {
            return@isConnected false
        }

    }

    override fun getLoginFragment(context: Context, source: Source, sourceIdToLaunch: Long, displayInformationMessage: Boolean): FragmentBuilder<*, out AbstractModuleFragment>? {
        // Returns null when the builder is not the login fragment builder. Otherwise it returns
        // the builder, still unbuilt, with both arguments applied.
        val builder = getFragmentBuilder(context, source)
        if (builder is LoginFragment_.FragmentBuilder_) {
            builder.sourceIdToLaunch(sourceIdToLaunch)
            builder.displayInformationMessage(displayInformationMessage)
        } else {
            return null
        }
        return builder
    }

}
