/*
 * Exposes login actions to JavaScript running in a WebView. Each @JavascriptInterface method reads
 * the stored profile through LoginManager and answers through the base class's callCallback
 * helpers. When the user must sign in first, authenticate stores two callbacks and opens the login
 * fragment through the activity found behind the WebView's context. The outcome then arrives as a
 * LoginManager event on the main thread, which invokes the matching stored callback. The instance
 * subscribes itself to the default EventBus when it is created.
 */
package fr.zenberel.modules.login

import android.content.ContextWrapper
import android.webkit.JavascriptInterface
import android.webkit.WebView

import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.ModuleFragmentListener
import fr.zenberel.modules.common.analytics.AnalyticsHelper
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter
import fr.zenberel.modules.common.ui.WebViewFragment_
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.ui.LoginFragment_

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginJavascriptInterface(webView: WebView, moduleType: ModuleType) : BaseJavascriptInterface(webView, moduleType) {

    private val manager: LoginManager = LoginManager()
    /**
     * Only authenticate sets these callbacks, and only the event handlers below read them. Until
     * then each is null, so login events that arrive earlier are ignored.
     */
    private var loginSucceedCallback: ((Profile) -> Any)? = null
    private var loginCanceledCallback: (() -> Any)? = null

    init {
        // Gives the inherited jsonMapper the same Jackson setup as the HTTP converter before any
        // profile or token is serialized for JavaScript.
        CustomJacksonHttpMessageConverter.configureObjectMapper(jsonMapper)
        // EventBus throws if the same subscriber registers twice, so the check guards the register
        // call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginManager.UserLoginEvent) {
        loginSucceedCallback?.invoke(event.getProfile())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginManager.UserLoginCancelEvent) {
        loginCanceledCallback?.invoke()
    }

    @JavascriptInterface
    fun getProfile() {
        // A null profile means no user is signed in, and the JavaScript side then gets a callback
        // with no argument.
        manager.loadProfile()?.let {
            callCallback(it)
        } ?: run {
            callCallbackWithoutArg()
        }
    }

    @JavascriptInterface
    fun authenticate() {
        // An existing profile is answered at once. Otherwise the answer comes later from
        // onMessageEvent through the callbacks set below.
        manager.loadProfile()?.let {
            callCallback(it)
        } ?: run {
            loginSucceedCallback = { profile -> callCallback("authenticate", profile) }
            loginCanceledCallback = { callCallbackWithoutArg("authenticate") }

            // Only the first source configured for LOGIN is used. Without one, the call ends with
            // an error callback and the stored callbacks stay set.
            val source = Config.getInstance().getFirstSourceForKey(ModuleType.LOGIN)
            if (source != null) {
                openLoginModule(source)
            } else {
                callCallbackWithError("authenticate", "No login module")
            }
        }
    }

    @JavascriptInterface
    fun logout() {
        manager.loadProfile()?.let {
            // Logout is attempted only when a profile exists, and a null error message is sent as
            // an empty string. With no profile, the else branch only sends an argumentless
            // callback.
            manager.logout(webView.context, object : LoginManager.LogoutCallback {
                override fun onSuccess() {
                    callCallbackWithoutArg("logout")
                }

                override fun onError(message: String?) {
                    callCallbackWithError("logout", message ?: "")
                }
            })
        } ?: run {
            callCallbackWithoutArg()
        }
    }

    @JavascriptInterface
    fun token() {
        manager.loadProfile()?.let {
            // The token is requested only for a signed-in user. Errors are reported under "token",
            // and an argumentless callback means nobody is signed in.
            manager.token(webView.context, object : LoginManager.TokenCallback {
                override fun onSuccess(token: String) {
                    callCallback("token", token)
                }

                override fun onError(message: String?) {
                    callCallbackWithError("token", message ?: "")
                }
            })
        } ?: run {
            callCallbackWithoutArg()
        }
    }

    @JavascriptInterface
    fun continueAsGuest() {
        AnalyticsHelper.getInstance().loginPassed()
        callCallbackWithoutArg()

        // Only one ContextWrapper layer is unwrapped. If the result is not a
        // ModuleFragmentListener, no fragment is removed, although the callback has already been
        // sent.
        var context = webView.getContext()
        if (context is ContextWrapper) {
            context = context.baseContext
        }
        (context as? ModuleFragmentListener)
            ?.removeFragment(2)
    }

    private fun openLoginModule(source: Source) {
        var context = webView.getContext()
        if (context is ContextWrapper) {
            context = context.baseContext
        }

        (context as? ModuleFragmentListener)?.let { listener ->
            val builder = source.factory.getFragmentBuilder(context, source)
            // With any other builder type the login screen does not open, and this call invokes
            // neither stored callback.
            if (builder is LoginFragment_.FragmentBuilder_) {
                builder.sourceIdToLaunch(source.id)
                builder.displayInformationMessage(true)
                listener.openFragment(builder.build())
            }
        }
    }

    private fun openUrl(url: String) {
        var context = webView.getContext()
        if (context is ContextWrapper) {
            context = context.baseContext
        }
        (context as? ModuleFragmentListener)?.let { listener ->
            val fragment = WebViewFragment_.FragmentBuilder_().url(url).build()
            listener.openFragment(fragment)
        }
    }
}
