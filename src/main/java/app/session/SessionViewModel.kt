package app.session

import android.os.Parcelable
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.auth.FavoriteCache
import app.auth.FavoriteLoader
import app.car.lambdas.RemoteRepository
import app.car.lambdas.RestCallback
import state.ContactSavedState as ScreenState
import app.ui.base.BaseViewModel
import app.ui.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SessionViewModel(
    val repository: RemoteRepository,
    val settingsProvider: AppSettings,
    favoritesProvider: FavoriteCache,
    val authorizationProvider: AuthorizationProvider,
) : BaseViewModel() {

    /**
     * Each event is exposed for the screen to observe.
     */
    val loadingEvents: Event<Boolean> = Event()
    val errorEvents: Event<String?> = Event()
    /**
     * Carries no value; it only signals that navigation should happen.
     */
    val navigationEvents: Event<Void?> = Event()


    init {
        val values = favoritesProvider.entries

        // Load the favorites in the background when nothing is cached yet
        if (values == null) {
            // This scope is created here rather than tied to the view model, so the load keeps
            // running on the IO dispatcher after the view model goes away.
            CoroutineScope(Dispatchers.IO).launch { FavoriteLoader(favoritesProvider, null).load() }
        }
    }


    override fun saveState(): Parcelable = ScreenState()


    override fun onStart() {
        // DashboardSwitchFunction's kind 6 (that R8-merged lambda group stays out of the build).
        authorizationProvider.fetchCurrentAuthorization2 {
            when {
                // With no token the error event fires and no navigation event is sent.
                authorizationProvider.currentAuthorization?.accessToken == null -> errorEvents.k(null)
                else -> {
                    // Reports the app version once each time it changes
                    if (settingsProvider.getLastReportedVersion() != settingsProvider.getAppVersionName()) {
                        repository.loginWithCode(object : RestCallback() {}, settingsProvider.getPushId(), null)
                        // The version is saved as soon as the request is made, so a later launch
                        // with the same version does not report again.
                        settingsProvider.setLastReportedVersion(settingsProvider.getAppVersionName())
                    }
                    navigationEvents.k(null)
                }
            }
        }
    }



}
