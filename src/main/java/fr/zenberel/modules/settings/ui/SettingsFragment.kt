/*
 * Builds the settings screen as a list of settings items shown in a recycler view. When the
 * fragment is given a list of items, it shows exactly that list; otherwise it builds a default
 * list from login and generic module settings, a version selector, unit and language options,
 * support links and the app version. Changing the version or the language stores the new choice,
 * then shows a dialog whose button relaunches the app. Tapping the version row four times copies
 * diagnostic ids to the clipboard and shows them in a dialog.
 */
package fr.zenberel.modules.settings.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import fr.zenberel.modules.common.SettingsManager
import fr.zenberel.modules.common.cache.CacheManager
import fr.zenberel.modules.common.config.ClientConfig
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.ConfigLoaderManager
import fr.zenberel.modules.common.language.LanguageHelper
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemAction
import fr.zenberel.modules.common.settings.SettingsItemSelector
import fr.zenberel.modules.common.settings.SettingsItemUrl
import fr.zenberel.modules.common.settings.SettingsSectionHeader
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment
import fr.zenberel.modules.common.ui.SimpleTextFragment_
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.utils.DialogUtils
import fr.zenberel.modules.common.utils.IntentUtils
import fr.zenberel.modules.common.utils.StringUtils
import fr.zenberel.modules.notifications.core.push.PushManager
import fr.zenberel.modules.settings.R
import fr.zenberel.modules.tutorial.core.TutorialManager
import fr.zenberel.modules.tutorial.ui.TutorialActivity
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import javax.inject.Inject

/**
 * AndroidAnnotations generates the SettingsFragment_ subclass, and nested lists are created
 * through that subclass.
 */
@EFragment
open class SettingsFragment : BaseRecyclerViewFragment() {

    /**
     * Terms URL; the support section adds its row only when this is non-empty.
     */
    @FragmentArg
    @JvmField
    var cguUrl: String? = null

    @FragmentArg
    @JvmField
    var editorInfo: String? = null

    /**
     * When non-null, load shows these items unchanged instead of building the default list;
     * sub-lists opened from this screen set it.
     */
    @FragmentArg
    var items: List<SettingsItem>? = null

    /**
     * Callbacks the adapter invokes for URL, text and sub-list items.
     */
    val action: SettingsAdapter.Action = object : SettingsAdapter.Action {
        override fun onOpenUrl(title: String?, url: String) {
            Config.showUi(context, Config.getWeb(title, url), null)
        }

        override fun onDisplayText(title: String?, content: String) {
            Config.showUi(context, SimpleTextFragment_.builder().title(title).content(content).build(), null)
        }

        // The child fragment receives the sub-list as its items, so its load shows only those
        // entries and never rebuilds the default settings.
        override fun onDisplaySubList(title: String?, items: List<SettingsItem>) {
            openFragment(SettingsFragment_().apply {
                this.cguUrl = this@SettingsFragment.cguUrl
                this.editorInfo = this@SettingsFragment.editorInfo
                this.items = items
            })
        }
    }

    /**
     * Injected; it is only dereferenced, with !!, when the diagnostic dialog is built.
     */
    @JvmField
    @Inject
    var pushManager: PushManager? = null

    @JvmField
    @Inject
    var settingsManager: SettingsManager? = null

    override fun setupTopBarConfig(context: Context?) {
        super.setupTopBarConfig(context)
        topBarConfig.title = getString(R.string.settings_title)
    }

    /**
     * The list is built locally and in one pass, so pull-to-refresh is disabled and the DATA state
     * is set right after the load.
     */
    override fun afterViews() {
        setEnabledSwipeRefreshLayout(false)
        load(0)
        stateDelegate.setState(UIStateDelegate.UIState.DATA)
    }

    /**
     * maxCache is not used; each call creates a new adapter and fills it either from items or from
     * a freshly built default list.
     */
    override fun load(maxCache: Int) {
        val adapter = SettingsAdapter(action)
        adapter.clear()
        adapter.addAll(items ?: settings)
        adapter.setOnClickListener(null)
        recyclerView.adapter = adapter
    }

    /**
     * Recomputed on every access, so it reflects the current config, settings and activity each
     * time load runs.
     */
    private val settings: List<SettingsItem>
        get() {
            val settings: MutableList<SettingsItem> = ArrayList()

            val context = activity
            // Without an attached activity, the module settings are skipped, but the remaining
            // sections are still added.
            if (context != null) {
                val loginSource = Config.getInstance().getFirstSourceForKey(ModuleType.LOGIN)
                if (loginSource != null) {
                    val loginSettings = loginSource.factory.getModuleSettings(context, loginSource)
                    if (loginSettings != null) {
                        settings.addAll(loginSettings)
                    }
                }

                val settingsSource = Config.getInstance().getModuleFactory(ModuleType.GENERIC_VAIL)
                if (settingsSource != null) {
                    val moduleSettings = settingsSource.getModuleTypeSettings(context)
                    if (moduleSettings != null) {
                        settings.addAll(moduleSettings)
                    }
                }
            }

            // Multi Version
            val config = Config.getInstance()
            val multiVersions = config.multiVersions
            // A version selector is offered only when there are at least two versions to switch
            // between.
            if (multiVersions != null && multiVersions.size > 1) {
                settings.add(SettingsSectionHeader(getString(R.string.lp_settings_versions)))
                val options = multiVersions.map { SettingsItemSelector.Option(it.id, it.name) }
                val selectedValue = Config.getInstance().id
                // If the current config id is missing from the list, the first version is
                // preselected; for example, with ids 3 and 5 and a current id of 7, version 3 is
                // shown.
                val option = options.firstOrNull { it.id == selectedValue } ?: options.first()

                // The chosen id is forced on the config loader, and the restart dialog follows
                // because it only applies after relaunch.
                settings.add(
                        SettingsItemSelector(getString(R.string.lp_settings_version), options, option, onSelectorChangedListener = { item ->
                            ConfigLoaderManager.forceAppId(item.id)
                            showRestartDialog()
                        }))
            }

            // Internationalization
            if (ClientConfig.getInstance().isCustomerTypeMountain) {
                settings.addAll(internationalizationSection)
            }

            settings.addAll(supportSection)

            // App Version
            settings.add(SettingsSectionHeader(getString(R.string.lp_settings_version)))
            val detailedVersion = getDetailedVersion()
            // The counter is a field, so taps add up across rebuilds of this list; on the fourth
            // tap it returns to 0 and the dialog opens.
            settings.add(SettingsItemAction(detailedVersion, { hiddenFeatureClickCount++; if (hiddenFeatureClickCount >= 4) { hiddenFeatureClickCount = 0; displayDevInfoDialog(detailedVersion) }}))
            return settings
        }

    private val internationalizationSection: List<SettingsItem>
        get() {
            val settings: MutableList<SettingsItem> = ArrayList()

            settings.add(SettingsSectionHeader(getString(R.string.lp_settings_internationalization)))

            /// Languages
            val currentLocale = settingsManager!!.selectedLocale
            val locales = LanguageHelper.getAvailableLocales(resources)
            // The language selector appears only when at least two locales are available.
            if (locales.size > 1) {
                val languages = arrayListOf<SettingsItemSelector.Option>()
                // Id -1 stands for automatic; the other ids are indexes into locales.
                languages += SettingsItemSelector.Option(-1, getString(R.string.lp_settings_auto))
                languages += locales.mapIndexed { index, locale -> SettingsItemSelector.Option(index, locale.displayName) }

                // Matching is by display name; with no stored locale the lookup finds nothing, so
                // the automatic option is preselected.
                val option = languages.firstOrNull { it.name == currentLocale?.displayName } ?: languages.first()

                // For automatic, getOrNull(-1) yields null and clears the stored locale; the cache
                // is cleared before restarting, presumably because cached content can depend on
                // the language.
                settings.add(
                        SettingsItemSelector(getString(R.string.lp_settings_language), languages, option, onSelectorChangedListener = { item ->
                            settingsManager!!.selectedLocale = locales.getOrNull(item.id)
                            CacheManager.getInstance().clear()
                            showRestartDialog()
                        })
                )
            }

            val distanceUnitMetric = SettingsItemSelector.Option(0, getString(R.string.lp_settings_unit_metric))
            val distanceUnitImperial = SettingsItemSelector.Option(1, getString(R.string.lp_settings_unit_imperial))
            // Unit choices are stored at once and need no restart.
            val isMetric = settingsManager!!.isDistanceUnitMetric
            val currentOption = if(isMetric) distanceUnitMetric else distanceUnitImperial
            // Any selection other than the metric option stores imperial.
            settings.add(SettingsItemSelector(getString(R.string.lp_settings_distance), listOf(distanceUnitMetric, distanceUnitImperial), currentOption, { selectedItem ->
                settingsManager!!.isDistanceUnitMetric = selectedItem == distanceUnitMetric
            }))
            val temperatureUnitCelsius = SettingsItemSelector.Option(0, getString(R.string.lp_settings_temperature_celsius))
            val temperatureUnitFahrenheit = SettingsItemSelector.Option(1, getString(R.string.lp_settings_temperature_fahrenheit))
            val isTemperatureMetric = settingsManager!!.isTemperatureUnitMetric
            val currentTemperatureOption = if(isTemperatureMetric) temperatureUnitCelsius else temperatureUnitFahrenheit
            // The same rule applies here: anything other than Celsius stores Fahrenheit.
            settings.add(SettingsItemSelector(getString(R.string.lp_settings_temperature), listOf(temperatureUnitCelsius, temperatureUnitFahrenheit), currentTemperatureOption, { selectedItem ->
                settingsManager!!.isTemperatureUnitMetric = selectedItem == temperatureUnitCelsius
            }))
            return settings
        }

    private val supportSection: List<SettingsItem>
        get() {
            val supportSettings: MutableList<SettingsItem> = ArrayList()

            supportSettings.add(SettingsSectionHeader(getString(R.string.lp_settings_support)))

            // Tutorial
            if (TutorialManager.hasScreenForLanguage(LanguageHelper.getLanguageISO2Value())) {
                supportSettings.add(SettingsItemAction(getString(R.string.lp_settings_tutorial), {
                    val intent = Intent(context, TutorialActivity::class.java)
                    IntentUtils.safelyStartActivity(context, intent)
                }))
            }

            // Contact
            supportSettings.add(SettingsItemAction(getString(R.string.lp_settings_contact), {
                // The address string is looked up by name at runtime in the app's package, so each
                // app build can define its own contact_mail.
                IntentUtils.launchMail(activity, getString(resources.getIdentifier("contact_mail", "string", activity!!.packageName)),
                        getString(R.string.lp_settings_contact_email_subject, getString(R.string.app_name)))
            }))

            // Rate
            supportSettings.add(SettingsItemAction(getString(R.string.lp_settings_rate), {
                // Opens the store page for this app's own package name.
                IntentUtils.launchPlayStore(activity, activity!!.packageName)
            }))

            // Issue
            supportSettings.add(SettingsItemAction(getString(R.string.lp_settings_issue), {
                // Works like the contact row, but reads the contact_support_mail string.
                IntentUtils.launchMail(activity, getString(resources.getIdentifier("contact_support_mail", "string", activity!!.packageName)),
                        getString(R.string.lp_settings_issue_email_subject, getString(R.string.app_name)))
            }))

            if (StringUtils.hasLength(cguUrl)) {
                supportSettings.add(SettingsItemUrl(getString(R.string.lp_settings_cgu), cguUrl!!))
            }

            // The editor info row appears only when editorInfo is non-empty, and it opens as a URL
            // item.
            if (StringUtils.hasLength(editorInfo)) {
                supportSettings.add(SettingsItemUrl(getString(R.string.lp_settings_editor_info), editorInfo!!))
            }

            return supportSettings
        }

    // --------------------------------------------------------------------
    //
    // Cheat
    //
    // --------------------------------------------------------------------

    private var hiddenFeatureClickCount: Int = 0

    /**
     * Produces "versionName (versionCode)-server". For example, version 2.3, code 45 and a first
     * host label "alpinecms" give "2.3 (45)-alpine".
     */
    private fun getDetailedVersion(): String {
        val context = context
        // The closing parenthesis is appended in the return statement, so with no context the
        // result starts with ")-".
        val appVersion = if (context != null)
            (context.packageManager.getPackageInfo(context.packageName, 0).let {
                "${it.versionName} (${PackageInfoCompat.getLongVersionCode(it)}"
            })
        else ""

        val regex = Regex("(?<=https://)[A-Za-z0-9]*(?=.)")
        val serverVersion = regex.find(ClientConfig.getInstance().rootUrl)?.value ?: ""

        return "$appVersion)-${serverVersion.replace("cms", "")}"
    }

    /**
     * The same text is both copied to the clipboard, under the label "ids", and shown in the
     * dialog, so it can be pasted elsewhere.
     */
    private fun displayDevInfoDialog(version: String?) {
        val info = """
            $version
            Push Id : ${pushManager!!.registrationId}
            Uid : ${settingsManager!!.uid}
            Git : ${gitCommitHash}
            """.trimIndent()

        val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("ids", info)
        clipboard.setPrimaryClip(clip)
        DialogUtils.simpleDialog(activity, "Info", info)
    }

    /**
     * Returns the first line of the git.log asset, or an empty string if the file is empty or
     * cannot be opened or read.
     */
    private val gitCommitHash: String
        get() {
            var result = ""
            try {
                val context: Context? = activity
                context!!.assets.open("git.log").use { `in` ->
                    val reader = BufferedReader(InputStreamReader(`in`, "UTF-8"))
                    val line = reader.readLine()
                    if (line != null) {
                        result = line
                    }
                }
            } catch (e: IOException) {
                // Missing or unreadable git log: keep the empty hash
            }

            return result
        }

    /**
     * Only the OK button triggers the restart; dismissing the dialog some other way leaves the
     * stored change pending until the next launch.
     */
    private fun showRestartDialog() {
        val context: Context? = activity
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(R.string.warning)
        builder.setMessage(R.string.lp_settings_restart_description)
        builder.setNeutralButton(android.R.string.ok) { _, _ -> restart() }
        builder.show()
    }

    /**
     * Relaunches the app's launch activity with CLEAR_TOP and CLEAR_TASK so the app restarts and
     * applies the stored changes; it does nothing if the fragment has no activity or the package
     * has no launch intent.
     */
    private fun restart() {
        val activity = activity
        if (activity != null) {
            val context = activity.baseContext
            val packageManager: PackageManager = context.packageManager
            val intent = packageManager.getLaunchIntentForPackage(context.packageName)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }
    }
}
