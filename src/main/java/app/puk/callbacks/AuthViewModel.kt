package app.puk.callbacks

import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.auth.ResourceText
import app.car.lambdas.RemoteRepository
import app.car.lambdas.ServiceCall
import app.events.Event
import app.format.registerCallback
import app.push.PushNotifier
import app.ui.base.BaseViewModel
import app.ui.binding.AvatarHolder
import app.ui.binding.ObservableBoolean

class AuthViewModel(
    val repository: RemoteRepository,
    val authorizationProvider: AuthorizationProvider,
    val settingsProvider: AppSettings,
    localization: ResourceText,
    uiState: ParcelableTextState,
) : BaseViewModel() {

    /**
     * Both values start from the saved state, and getInputState writes the same pair back.
     */
    val loadingState = ObservableBoolean(uiState.enabled)
    val emailText = AvatarHolder<CharSequence?>(uiState.text)

    val userEvent = Event()
    val sessionState = Event()
    val tokenState = Event()
    val refreshing = Event()
    val pendingCallbacks = Event()
    val errorEvent = Event()

    init {
        // The current-user request starts as soon as the model is built, wrapped so the token is
        // refreshed when needed.
        PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
            call = ServiceCall(repository, 1),
            callback = PukRequestCallback(this, 1),
        )
        emailText.registerCallback(PukInputListener(this, 1))
    }

    override fun getInputState(): Parcelable = ParcelableTextState(loadingState.value, emailText.value)

    override fun onStart() {
        // Posted to the main looper with a 50 ms delay.
        Handler(Looper.getMainLooper()).postDelayed(EnableFlagRunnable(this, 0), 50L)
    }

    fun submitLogin() {
        val email = emailText.value?.toString()
        loadingState.set(true)
        repository.loginWithCode(PukRequestCallback(this, 0), settingsProvider.pushId, email)
        // The version is recorded on every submit, before any response arrives.
        settingsProvider.setLastReportedVersion(settingsProvider.appVersionName)
    }
}
