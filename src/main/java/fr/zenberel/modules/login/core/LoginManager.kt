/*
 * Logs in through LoginRepository, either with in-app credentials or with a Facebook access token
 * obtained first. It keeps the resulting profile, token and login source id in Hawk storage. token
 * and logout reuse that stored source id, falling back to the manager's sourceId, so they address
 * the source that issued the token. Facebook answers reach the registered callback only once the
 * host forwards its activity result to onActivityResult.
 */
package fr.zenberel.modules.login.core

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.orhanobut.hawk.Hawk
import fr.zenberel.modules.common.AbstractManager
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration
import fr.zenberel.modules.login.core.model.config.FacebookProvider
import fr.zenberel.modules.login.core.model.config.InAppProvider
import fr.zenberel.modules.login.core.rest.LoginRepository
import fr.zenberel.modules.login.core.rest.SessionDTO
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

/**
 * The user's session: login against the server of the login source, the stored profile and token, logout. A login
 * is announced on EventBus with UserLoginEvent, a passed or cancelled login with UserLoginCancelEvent.
 */
class LoginManager : AbstractManager() {

    /**
     * Carries the newly stored profile to subscribers of the default EventBus.
     */
    class UserLoginEvent(private val profile: Profile) {
        fun getProfile(): Profile = profile
    }

    class UserLoginCancelEvent

    interface LoginCallback {
        fun onSuccess(profile: Profile)
        fun onRedirect(url: String)
        fun onError(message: String?)
    }

    interface LogoutCallback {
        fun onSuccess()
        fun onError(message: String?)
    }

    interface TokenCallback {
        fun onSuccess(token: String)
        fun onError(message: String?)
    }

    private val repository = LoginRepository()
    private val facebookCallbackManager = CallbackManager.Factory.create()

    /**
     * Null when nobody has logged in, or after a logout has cleared the session.
     */
    fun loadProfile(): Profile? = Hawk.get(PROFILE)

    fun getConfiguration(callback: ApiCache.Callback<Configuration>) {
        repository.getConfiguration(sourceId, callback)
    }

    fun inAppLogin(context: Context, provider: InAppProvider, user: String, password: String, callback: LoginCallback) {
        // Sends the credentials under the keys username and password, with the provider name
        // inapp.
        login("inapp", mapOf("username" to user, "password" to password), callback)
    }

    fun facebookLogin(context: Context, provider: FacebookProvider, activity: FragmentActivity, callback: LoginCallback) {
        val facebook = com.facebook.login.LoginManager.getInstance()
        // Registers on the process-wide Facebook LoginManager with this manager's callback
        // manager. Cancel and error both end in onError(null), so the caller cannot tell them
        // apart.
        facebook.registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                login("facebook", mapOf("accessToken" to result.accessToken.token), callback)
            }

            override fun onCancel() {
                callback.onError(null)
            }

            override fun onError(error: FacebookException) {
                callback.onError(null)
            }
        })
        // The answer arrives later, through onActivityResult.
        facebook.logInWithReadPermissions(activity, provider.permissions)
    }

    /** The Facebook login answers through the activity result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun signalLoginCancel() {
        EventBus.getDefault().post(UserLoginCancelEvent())
    }

    /** A token of the current session from the server, which replaces the stored one. */
    fun token(context: Context, callback: TokenCallback) {
        // Without a stored token the call fails at once and no request is made.
        val token: String = Hawk.get(TOKEN) ?: return callback.onError(null)
        repository.token(Hawk.get(SOURCE_ID, sourceId), token, object : ApiCache.Callback<SessionDTO> {
            override fun onDataRetrieved(data: SessionDTO, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                // An answer with no token is treated as an error, and the stored token is left as
                // it was.
                val newToken = data.token ?: return callback.onError(null)
                Hawk.put(TOKEN, newToken)
                callback.onSuccess(newToken)
            }

            override fun onDataNotRetrieved(e: Exception) {
                callback.onError(e.message)
            }
        })
    }

    fun logout(context: Context) {
        logout(context, null)
    }

    /** Ends the session on the server, then forgets the user on the device. */
    fun logout(context: Context, callback: LogoutCallback?) {
        val token: String? = Hawk.get(TOKEN)
        // With no token there is nothing to end on the server, so the local session is cleared and
        // success is reported.
        if (token == null) {
            clearSession()
            callback?.onSuccess()
            return
        }
        repository.logout(Hawk.get(SOURCE_ID, sourceId), token, object : ApiCache.Callback<ResponseBody> {
            override fun onDataRetrieved(data: ResponseBody, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                // Only after the server agrees are the stored session and the Facebook login
                // cleared. On failure the user stays logged in on the device.
                clearSession()
                com.facebook.login.LoginManager.getInstance().logOut()
                callback?.onSuccess()
            }

            override fun onDataNotRetrieved(e: Exception) {
                callback?.onError(e.message)
            }
        })
    }

    private fun login(provider: String, body: Map<String, String>, callback: LoginCallback) {
        repository.login(sourceId, provider, body, object : ApiCache.Callback<SessionDTO> {
            override fun onDataRetrieved(data: SessionDTO, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                val redirectUrl = data.redirectUrl
                val profile = data.profile
                val token = data.token
                // A redirect wins over everything else. An answer with both a redirect URL and a
                // token calls onRedirect and stores nothing.
                if (redirectUrl != null) {
                    callback.onRedirect(redirectUrl)
                } else if (profile != null && token != null) {
                    // Stored before the callback and the event, so handlers that call loadProfile
                    // already see the new user.
                    Hawk.put(PROFILE, profile)
                    Hawk.put(TOKEN, token)
                    // Remembers which source issued the token, for later token and logout calls.
                    Hawk.put(SOURCE_ID, sourceId)
                    callback.onSuccess(profile)
                    EventBus.getDefault().post(UserLoginEvent(profile))
                } else {
                    // An answer without a redirect and missing either the profile or the token
                    // counts as a failed login.
                    callback.onError(null)
                }
            }

            // The server's refusal (wrong or missing credentials) shows the screen's own message.
            override fun onDataNotRetrieved(e: Exception) {
                callback.onError(null)
            }
        })
    }

    private fun clearSession() {
        Hawk.delete(PROFILE)
        Hawk.delete(TOKEN)
        Hawk.delete(SOURCE_ID)
    }

    companion object {
        /**
         * Hawk keys shared by login, token, logout and clearSession.
         */
        private const val PROFILE = "login_profile"
        private const val TOKEN = "login_token"
        private const val SOURCE_ID = "login_source_id"
    }
}
