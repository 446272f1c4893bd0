/*
 * View model that publishes loading, error and navigation events. On start, it asks the
 * authorization provider for the current authorization and passes a DashboardSwitchFunction built
 * from itself as the callback. Construction may start a background favorites load, and saved state
 * is always a new ContactSavedState.
 */
package app.session

import android.os.Parcelable
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.auth.FavoriteCache
import app.auth.FavoriteLoader
import app.car.lambdas.RemoteRepository
import app.carinfo.DashboardSwitchFunction
import state.ContactSavedState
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

    val loadingEvents: Event<Boolean> = Event()
    val errorEvents: Event<String?> = Event()
    val navigationEvents: Event<Void?> = Event()


    init {
        // Only a null entries value counts as not cached, so an empty but non-null value skips the
        // load.
        val values = favoritesProvider.entries

        // Load the favorites in the background when nothing is cached yet
        if (values == null) {
            CoroutineScope(Dispatchers.IO).launch { FavoriteLoader(favoritesProvider, null).load() }
        }
    }


    override fun saveState(): Parcelable = ContactSavedState()


    override fun onStart() {
        val shared = DashboardSwitchFunction(this, 6)
        authorizationProvider.fetchCurrentAuthorization2(shared)
    }



}
