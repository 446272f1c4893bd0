/*
 * Holds a sign-in screen's loading flag and email text, restored from a ParcelableTextState and
 * written back in the same shape by saveState. On creation it starts a request through
 * PushNotifier with ServiceCall and PukRequestCallback variant 1, and it registers a listener on
 * the email field. submitLogin sets the loading flag, registers the device with the push id and
 * the typed email, and then records the current app version. The Event fields are outlets:
 * ResponseHandler's kind 0 branch, for example, fires userEvent and errorEvent and clears
 * loadingState.
 */
package app.puk.callbacks

import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.auth.ResourceText
import app.car.lambdas.RemoteRepository
import app.car.lambdas.ServiceCall
import app.ui.event.Event
import app.push.PushNotifier
import app.ui.base.BaseViewModel
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

class AuthViewModel(
    val repository: RemoteRepository,
    val authorizationProvider: AuthorizationProvider,
    val settingsProvider: AppSettings,
    localization: ResourceText,
    uiState: ParcelableTextState,
) : BaseViewModel() {

    /**
     * Both values start from the saved state, and saveState writes the same pair back.
     */
    val loadingState = ObservableBoolean(uiState.enabled)
    val emailText = ObservableField<CharSequence?>(uiState.text)

    val userEvent = Event<Any?>()
    val sessionState = Event<Any?>()
    val tokenState = Event<Any?>()
    val refreshing = Event<Any?>()
    val pendingCallbacks = Event<Any?>()
    val errorEvent = Event<Any?>()

    init {
        // The call is made from init, so it runs once for each instance, before any screen
        // callbacks.
        PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
            null,
            null,
            ServiceCall(repository, 1),
            PukRequestCallback(this, 1),
        )
        registerCallback(emailText, PukInputListener(this, 1))
    }

    override fun saveState(): Parcelable = ParcelableTextState(loadingState.get(), emailText.get())

    override fun onStart() {
        // The runnable is posted to the main looper with a 50 ms delay, so it runs after onStart
        // has returned rather than inside it.
        Handler(Looper.getMainLooper()).postDelayed(EnableFlagRunnable(this, 0), 50L)
    }

    fun submitLogin() {
        // An empty field gives a null email, which is passed on as is.
        val email = emailText.get()?.toString()
        // The flag is raised before the request starts; ResponseHandler kind 0 lowers it on error
        // or when no user id comes back.
        loadingState.set(true)
        repository.registerDevice(PukRequestCallback(this, 0), settingsProvider.getPushId(), email)
        // This is written after registerDevice returns, whatever the request later reports.
        settingsProvider.setLastReportedVersion(settingsProvider.getAppVersionName())
    }
}
