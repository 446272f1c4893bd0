/*
 * Handles login screen events, with the branch chosen by the integer kind given at construction.
 * Kind 0 moves navigation on from the login screen and clears loading. Kind 1 starts an OAuth
 * authorization-code request with PKCE in a Custom Tab. Any other kind turns an error into
 * navigation, a message dialog or general error handling. For kind 1, the extended info, identity
 * info, a pending callback and the code verifier are stored on the activity before the tab opens.
 * If building or launching the tab throws, the pending callback is invoked with null and then
 * cleared.
 */
package app.login.auth

import app.observable.value
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import androidx.lifecycle.Observer
import androidx.browser.customtabs.CustomTabsIntent
import app.channels.SetupActionLambda
import app.errors.ConfirmationPendingException
import app.errors.ConfirmationRequiredException
import app.errors.LoginMessageException
import app.logging.AppLogger
import androidx.navigation.ActionOnlyNavDirections
import com.prirotor.app.R
import com.prirotor.app.entity.identity.IdentityInfoModel
import com.prirotor.app.screen.login.LoginFragment
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * One instance serves one kind, and onChanged casts its argument to the type that kind expects, so
 * a value of another type makes the cast throw.
 */
class LoginAuthObserver(
    private val loginFragment: LoginFragment,
    private val viewModel: LoginViewModel,
    private val kind: Int
) : Observer<Any?> {

    /**
     * Shared implementation. dataOrException is null for the event kind,
     * the identity info for the identity kind and the error for the error kind.
     */
    override fun onChanged(dataOrException: Any?) {
        when (kind) {
            0 -> { // Event - navigate on from the login screen
                loginFragment.mainActivity?.prepareNavigation()
                loginFragment.navController.navigate(LoginNavDirections(0, 0, 0, false))
                viewModel.loadingState.value = false
            }
            1 -> { // Identity - Start OAuth flow with Custom Tab
                // Without an activity there is nowhere to store the PKCE values or launch the tab,
                // so the event is dropped and no pending callback is set.
                val activity = loginFragment.mainActivity ?: return
                // A null value makes this cast throw; LoginCallback only posts an identity whose
                // authorization endpoint is non-null.
                val identityInfo = dataOrException as IdentityInfoModel

                // Both are read from the view model when the event arrives; extended info may be
                // null when its fetch failed or returned no body.
                val extendedInfo = viewModel.extendedInfoState.value
                val isDemo = viewModel.demoState.value
                
                // Set up state for OAuth callback
                activity.extendedInfo = extendedInfo
                activity.identityInfo = identityInfo
                // The callback is stored before anything can throw, so the failure path at the end
                // always has a callback to invoke and clear.
                activity.pendingCallback = SetupActionLambda(viewModel, 11)
                
                // Generate state and code verifier for PKCE
                var authUrl = ""
                // These are declared outside the try so the launch step can test them: build()
                // runs last in the try, so a non-null intent means the URL was fully built.
                var customTabIntent: CustomTabsIntent? = null
                var error: Exception? = null
                try {
                    // 32 random bytes encode to 43 URL-safe characters without padding, which is
                    // inside the 43 to 128 character range PKCE allows for a verifier.
                    val randomBytes = ByteArray(32)
                    SecureRandom().nextBytes(randomBytes)
                    // Base64 flags 11: URL_SAFE | NO_WRAP | NO_PADDING
                    val state = Base64.encodeToString(randomBytes, 11).trim()
                    // The same buffer is refilled so the verifier is independent of state; state
                    // is already encoded, so reusing the array does not change it.
                    SecureRandom().nextBytes(randomBytes)
                    val codeVerifier = Base64.encodeToString(randomBytes, 11).trim()
                    // Only the hash of the verifier goes into the URL, so the plain value is kept
                    // on the activity for the later token request.
                    activity.codeVerifier = codeVerifier
                    // The challenge is the URL-safe, unpadded Base64 of the SHA-256 of the
                    // verifier's UTF-8 bytes, as method S256 declares; the 32-byte digest again
                    // gives 43 characters.
                    val codeChallenge = Base64.encodeToString(
                        MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.UTF_8)),
                        11
                    ).trim()

                    // Build authorization URL
                    val scope = "openid profile offline_access mobileapi"
                    // The authorization server compares this exactly against the client's
                    // registered redirect URI.
                    val redirectUri = "mobileapp://auth.result"
                    AppLogger.info("redirectURI: $redirectUri")
                    
                    // Every value is form-encoded, so the spaces in scope become plus signs and
                    // the colon and slashes of the redirect URI become percent escapes; the
                    // endpoint is used as given, with '?' appended directly. prompt=login asks the
                    // server to show its login form even when a session exists.
                    authUrl = "${identityInfo.authorizationEndpoint}?" +
                        "response_type=code&" +
                        "prompt=login&" +
                        "scope=${URLEncoder.encode(scope, "UTF-8")}&" +
                        "redirect_uri=${URLEncoder.encode(redirectUri, "UTF-8")}&" +
                        "client_id=${URLEncoder.encode("YOUR_CLIENT_ID", "UTF-8")}&" +
                        "state=${URLEncoder.encode(state, "UTF-8")}&" +
                        "code_challenge=${URLEncoder.encode(codeChallenge, "UTF-8")}&" +
                        "code_challenge_method=${URLEncoder.encode("S256", "UTF-8")}"
                    
                    // Demo mode only adds a login hint; the rest of the request is unchanged.
                    if (isDemo) authUrl += "&login_hint=demo"
                    
                    AppLogger.info("authorizationRequest: $authUrl")
                    
                    // Configure the Custom Tab: keep the URL bar, show the title
                    val builder = CustomTabsIntent.Builder(activity.customTabsSession)
                    builder.setUrlBarHidingEnabled(false)
                    builder.setShowTitle(true)
                    builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF) // share state off
                    
                    customTabIntent = builder.build()
                    // Remove share menu item
                    customTabIntent.intent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false)
                    
                } catch (e: Exception) {
                    // The exception is kept rather than rethrown, so one shared path below logs it
                    // and releases the pending callback.
                    error = e
                }

                if (customTabIntent != null) {
                    val intent = customTabIntent.intent as Intent
                    try {
                        // Show the title
                        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)
                        
                        // Hide download button
                        intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true)
                        
                        // Hide bookmark button
                        intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true)
                        
                        activity.preferChromeBrowser(customTabIntent)
                        
                        // Set the data and start the activity with options
                        intent.data = Uri.parse(authUrl)
                        // The start animation bundle may be null, which startActivity accepts.
                        activity.startActivity(intent, customTabIntent.startAnimationBundle)
                        // Returning here skips the failure path and leaves the pending callback in
                        // place for the redirect result.
                        return
                    } catch (e: Exception) {
                        error = e
                    }
                }
                // Reached when building threw (the intent is null) or launching threw; in both
                // cases error holds the exception.
                AppLogger.error(error, "Failed to start custom tab for login")
                // Invoking with null and then clearing makes the callback run at most once for
                // this failed attempt.
                activity.pendingCallback?.invoke(null)
                activity.pendingCallback = null
            }
            else -> { // Error
                // The value must be a Throwable; both confirmation exceptions lead to the same
                // confirmation screen.
                when (val error = dataOrException as Throwable) {
                    is ConfirmationRequiredException, is ConfirmationPendingException -> {
                        loginFragment.navController.navigate(ActionOnlyNavDirections(R.id.action_loginFragment_to_loginConfirmFragment))
                    }
                    is LoginMessageException -> {
                        // The dialog shows a fixed localized text, not the exception's own
                        // message; nothing is shown without an activity.
                        loginFragment.mainActivity?.let { activity ->
                            activity.showMessageDialog(
                                viewModel.localization.getTextResource(2131951885)
                            )
                        }
                    }
                    else -> {
                        // Every other error, including the ApiException that LoginCallback raises
                        // for a missing GUID or endpoint, goes to the activity's general handler.
                        loginFragment.mainActivity?.handleError(error)
                    }
                }
            }
        }
    }
}
