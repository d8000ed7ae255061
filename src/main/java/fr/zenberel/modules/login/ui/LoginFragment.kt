/*
 * Runs a login screen that takes its look from fragment arguments and its available login methods
 * from a configuration that LoginManager fetches. afterViews binds the views, applies the images,
 * and starts loadConfiguration. setConfiguration then reveals and wires the skip, forgot-password,
 * sign-in, in-app and Facebook controls. Each login attempt switches the UI to loading and passes
 * a callback to the manager, which either closes the screen, opens a redirect URL, or restores the
 * form with an error dialog. The stored configuration also decides whether back or skip may close
 * the screen without logging in.
 */
package fr.zenberel.modules.login.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.analytics.AnalyticsHelper
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.model.item.Network
import fr.zenberel.modules.common.navigation.NavigationListener
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.ui.UIStateDelegate.UIState
import fr.zenberel.modules.common.ui.WebViewFragment
import fr.zenberel.modules.common.ui.WebViewFragment_
import fr.zenberel.modules.common.utils.DialogUtils
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.modules.login.R
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration
import fr.zenberel.modules.login.core.model.config.FacebookProvider
import fr.zenberel.modules.login.core.model.config.InAppProvider
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg
import org.androidannotations.annotations.UiThread
import org.joda.time.DateTime

@EFragment(R.layout.lp_login_fragment)
open class LoginFragment : AbstractModuleFragment() {

    /**
     * Shared by configuration loading and both login flows, and it receives every activity result
     * before the superclass does.
     */
    protected val manager = LoginManager()
    private lateinit var stateDelegate: UIStateDelegate
    /**
     * Stays null until a configuration has been applied, and while it is null a back press is
     * consumed without closing the screen.
     */
    private var configuration: Configuration? = null
    /**
     * Holds the last InAppProvider found while walking the configuration's providers.
     */
    private var inAppProvider: InAppProvider? = null

    private lateinit var background: ImageView

    private lateinit var header: ImageView

    private lateinit var info: TextView

    private lateinit var username: TextView

    private lateinit var password: TextView

    private lateinit var loginButton: Button

    private lateinit var forgetPasswordBtn: TextView

    private lateinit var passBtn: View

    private lateinit var signInBtn: View

    private lateinit var otherProviderTitle: View

    private lateinit var facebookLoginBtn: View

    private lateinit var retryButton: View

    /**
     * Filled from the builder arguments, and when true the top bar is hidden and a non-mandatory
     * configuration shows the skip button.
     */
    @FragmentArg("isInSplashScreen")
    @JvmField
    protected var isInSplashScreen: Boolean = false

    @FragmentArg("displayInformationMessage")
    @JvmField
    protected var displayInformationMessage: Boolean = false

    /**
     * A value of 0 means no source is opened after a successful login.
     */
    @FragmentArg("sourceIdToLaunch")
    @JvmField
    protected var sourceIdToLaunch: Long = 0L

    @FragmentArg("backgroundColor")
    @JvmField
    protected var backgroundColor = Color.WHITE

    /**
     * An empty value skips the Picasso load and leaves the plain background and header views as
     * they are.
     */
    @FragmentArg("headerImage")
    protected lateinit var headerImage: String

    @FragmentArg("backgroundImage")
    protected lateinit var backgroundImage: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the base class helper so the layout is inflated with the module theme rather than
        // the plain inflater.
        return inflateViewWithTheme(inflater, container, R.layout.lp_login_fragment)
    }

    fun getSourceIdToLaunch(): Long {
        return sourceIdToLaunch
    }


    /**
     * The manager gets the result first, so a provider flow started from this screen can consume
     * it before the base class handles it.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        manager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)
        // Splash mode takes precedence, so a source to launch only changes the navigation icon
        // outside the splash screen.
        if (isInSplashScreen) {
            // Hide title and toolbar
            topBarConfig.setTitle("")
            topBarConfig.isVisible = false
        } else if (sourceIdToLaunch != 0L) {
            // No Up button when the source to launch is part of the Bottom Bar.
            if (Config.getInstance().bottomBar.contains(sourceIdToLaunch)) {
                topBarConfig.navigationIconType = TopBarConfig.NavigationIconType.NOTHING
            }
        }
    }

    @AfterViews
    protected open fun afterViews() {
        // The !! makes binding fail immediately if the layout is missing any of these ids.
        background = requireView().findViewById<ImageView>(R.id.background)!!
        header = requireView().findViewById<ImageView>(R.id.header)!!
        info = requireView().findViewById<TextView>(R.id.info)!!
        username = requireView().findViewById<TextView>(R.id.username)!!
        password = requireView().findViewById<TextView>(R.id.password)!!
        loginButton = requireView().findViewById<Button>(R.id.login_btn)!!
        forgetPasswordBtn = requireView().findViewById<TextView>(R.id.forget_password_btn)!!
        passBtn = requireView().findViewById<View>(R.id.pass_btn)!!
        signInBtn = requireView().findViewById<View>(R.id.sign_in_btn)!!
        otherProviderTitle = requireView().findViewById<View>(R.id.other_provider_title)!!
        facebookLoginBtn = requireView().findViewById<View>(R.id.facebook_login_btn)!!
        retryButton = requireView().findViewById<View>(R.id.retry_button)!!

        // The delegate switches the content view with id data between the loading, data and error
        // states used throughout the login flow.
        stateDelegate = UIStateDelegate(view, R.id.data)
        // This passes the base class sourceId, which is separate from sourceIdToLaunch.
        manager.setSourceId(sourceId)
        // The colour is set first so it still shows while an image loads or when no image is
        // given.
        background.setBackgroundColor(backgroundColor)
        if (!TextUtils.isEmpty(backgroundImage))
            Picasso.get().load(backgroundImage).fit().centerCrop().into(background)
        if (!TextUtils.isEmpty(headerImage))
            Picasso.get().load(headerImage).fit().centerInside().into(header)
        info.visibility = if (displayInformationMessage) View.VISIBLE else View.GONE
        // Pressing Done on the keyboard triggers the same path as tapping the login button, and
        // returning false leaves the event unconsumed.
        password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginButton.performClick()
            }
            false
        }

        // Retry repeats the whole configuration request, including the switch back to the loading
        // state.
        retryButton.setOnClickListener {
            loadConfiguration()
        }
        loadConfiguration()
    }


    /*Configuration loading*/

    @UiThread
    open fun loadConfiguration() {
        // The loading state is shown before the request starts, and only one of the two callbacks
        // replaces it.
        stateDelegate.setState(UIState.LOADING)
        manager.getConfiguration(object : ApiCache.Callback<Configuration> {
            // Cached and fresh data are applied the same way, and the expiration date, cache flag
            // and exception are not used.
            override fun onDataRetrieved(data: Configuration, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                setConfiguration(data)
            }

            override fun onDataNotRetrieved(e: Exception) {
                // No partial configuration is applied on failure. Only the error state with the
                // retry button is shown, and nothing once the fragment has detached.
                if (context == null) return

                stateDelegate.error(resources.getString(R.string.rest_errorGeneric))
            }
        })
    }

    @UiThread
    open fun setConfiguration(configuration: Configuration) {
        // Skipped once the fragment has detached, so a late response never touches views.
        if (context == null) return

        this.configuration = configuration

        // Skipping is only offered when login is optional and the screen is the splash screen, and
        // it is reported to analytics before closing.
        if (!configuration.mandatory && isInSplashScreen) {
            passBtn.visibility = View.VISIBLE
            passBtn.setOnClickListener {
                AnalyticsHelper.getInstance().loginPassed()
                passLogin()
            }
        }

        // A later InAppProvider replaces the earlier login listener, a later FacebookProvider
        // replaces the Facebook listener, and other provider types are ignored.
        for (provider in configuration.providers) {
            if (provider is InAppProvider) {
                inAppProvider = provider

                // Each web page link only appears when its URL is non-empty, and it opens in a web
                // view with the action bar hidden.
                if (!TextUtils.isEmpty(provider.urlForgotPassword)) {
                    forgetPasswordBtn.visibility = View.VISIBLE
                    forgetPasswordBtn.setOnClickListener {
                        AnalyticsHelper.getInstance().loginForgetPassword()
                        val webViewFragment: WebViewFragment = WebViewFragment_.builder()
                            .url(provider.urlForgotPassword)
                            .overrideTitle(null)
                            .alwaysHideActionBar(true)
                            .build()
                        showUi(webViewFragment, 0)
                    }
                }

                if (!TextUtils.isEmpty(provider.urlSignin)) {
                    signInBtn.visibility = View.VISIBLE
                    signInBtn.setOnClickListener {
                        val webViewFragment: WebViewFragment = WebViewFragment_.builder()
                            .url(provider.urlSignin)
                            .overrideTitle(null)
                            .alwaysHideActionBar(true)
                            .build()
                        showUi(webViewFragment, 0)
                    }
                }

                loginButton.setOnClickListener { inAppLogin(provider) }
            } else if (provider is FacebookProvider) {
                otherProviderTitle.visibility = View.VISIBLE
                facebookLoginBtn.visibility = View.VISIBLE
                facebookLoginBtn.setOnClickListener { facebookLogin(provider) }
            }
        }

        // The form becomes visible only after every control has been configured.
        stateDelegate.setState(UIState.DATA)

    }


    /*Login processing*/

    fun passLogin() {
        // The manager is told that login was cancelled before the screen is removed.
        manager.signalLoginCancel()
        removeFragment(1)
    }

    fun inAppLogin(inAppProvider: InAppProvider) {
        // The username and password are read at the moment of the click, not when the
        // configuration was applied.
        stateDelegate.setState(UIState.LOADING)
        manager.inAppLogin(
            requireContext(), inAppProvider, username.text.toString(), password.text.toString(), object : LoginManager.LoginCallback {

                override fun onSuccess(profile: Profile) {
                    Logger.info("In app login")
                    // There is no detach check here because onLoginSuccess checks the context
                    // itself before navigating.
                    onLoginSuccess()
                }

                override fun onRedirect(url: String) {
                    if (context == null) return

                    // The redirect URL is wrapped as a Network item and handed to the base class
                    // navigation.
                    redirectDataModel(Network(null, url, false))
                }

                // The form is shown again so the user can retry. When there is no message, an
                // empty string is sent to analytics and a generic in-app error is shown, unless the
                // fragment has detached.
                override fun onError(message: String?) {
                    stateDelegate.setState(UIState.DATA)
                    AnalyticsHelper.getInstance().loginFailed(message ?: "")
                    if (context == null) return

                    DialogUtils.showErrorDialog(context, message ?: resources.getString(R.string.lp_login_in_app_error))
                }
            }
        )
    }

    fun facebookLogin(provider: FacebookProvider) {
        stateDelegate.setState(UIState.LOADING)
        // The Facebook flow needs the host activity, so nothing starts once the fragment has
        // detached.
        val activity = activity ?: return
        manager.facebookLogin(
            requireContext(),
            provider,
            activity,
            object : LoginManager.LoginCallback {

                override fun onSuccess(profile: Profile) {
                    Logger.info("Facebook login")
                    onLoginSuccess()
                }

                override fun onRedirect(url: String) {
                    if (context == null) return

                    redirectDataModel(Network(null, url, false))
                }

                // As with in-app login, the form is restored, and a missing message falls back to
                // a Facebook-specific error text.
                override fun onError(message: String?) {
                    stateDelegate.setState(UIState.DATA)
                    AnalyticsHelper.getInstance().loginFailed(message ?: "")
                    DialogUtils.showErrorDialog(context, message ?: resources.getString(R.string.lp_login_facebook_error))
                }
            })
    }

    private fun onLoginSuccess() {
        AnalyticsHelper.getInstance().loginSucceed()
        // For example, with sourceIdToLaunch = 12 and a source 12 in the config, the login is
        // removed and module 12 is started. With 0, an unknown id, or a detached fragment, the
        // screen is simply removed.
        if (sourceIdToLaunch != 0L && context != null) {
            // If need to navigate to a specific source
            val sourceToOpen = Config.getInstance().getSource(sourceIdToLaunch)
            if (sourceToOpen != null) {
                // the login leaves first, or its pop, run after, would take the module opened off
                removeFragment(1)
                (activity as? NavigationListener)?.startModule(sourceToOpen, true)
                return
            }
        }

        removeFragment(1)
    }

    override fun onBackPressed(): Boolean {
        // Copied to a local so the null check and the mandatory check read the same value.
        val configuration = configuration
        if (configuration != null && !configuration.mandatory) {
            manager.signalLoginCancel()
            removeFragment(1)
        }
        // Back always counts as handled, so a mandatory configuration, or one not loaded yet,
        // keeps the user on this screen.
        return true //consumes the back event
    }

}
