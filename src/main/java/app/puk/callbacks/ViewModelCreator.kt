/*
 * Resolves a Koin view model for a fragment, choosing the class by kind. Each call gets the
 * ViewModelStore from ownerProducer, and the creation extras and Koin scope from the fragment. It
 * passes extrasProducer through as the parameter producer. Resolving through the owner's store
 * lets callers share one instance when they use the same owner, for example a parent or activity.
 */
package app.puk.callbacks

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import app.car.edit.CarDetailViewModel
import app.carsettings.CarSettingsViewModel
import app.carinfo.DashboardViewModel
import app.screen.defects.DefectsViewModel
import app.gallery.GalleryViewModel
import app.help.HelpViewModel
import inspect.InspectionViewModel
import app.login.auth.LoginViewModel
import app.reservations.viewmodel.ReservationsViewModel
import app.screen.ScreenViewModel
import app.talvevan.TalveVanViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder

/**
 * The opt-in allows invoke to call Koin functions marked KoinInternalApi, resolveViewModel and
 * getKoinScope among them.
 */
@OptIn(KoinInternalApi::class)
class ViewModelCreator(
    private val fragment: Fragment,
    private val ownerProducer: () -> Any?,
    private val extrasProducer: () -> Any?,
    private val kind: Int,
) : Function0<Any> {
    /**
     * The whole extrasProducer lambda is cast unchecked to a ParametersHolder producer. A lambda
     * that returns anything else fails only when Koin calls it, not at this line.
     */
    @Suppress("UNCHECKED_CAST")
    private val parameters = extrasProducer as () -> ParametersHolder

    // Resolves the view model picked by kind from the owner's store within the fragment's scope.
    override fun invoke(): Any {
        // Any kind not listed, including negatives and values above 11, falls through to
        // LoginViewModel.
        return when (kind) {
            // ownerProducer runs on every invoke and must return a ViewModelStoreOwner, or the
            // cast throws ClassCastException. The fragment's default creation extras carry its
            // arguments and saved state to the factory.
            0 -> resolveViewModel(
                AuthViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            // The branches differ only in the class argument. Adding a kind means adding a branch
            // before else, or it resolves LoginViewModel.
            1 -> resolveViewModel(
                ReservationsViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            2 -> resolveViewModel(
                TalveVanViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            3 -> resolveViewModel(
                ScreenViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            4 -> resolveViewModel(
                CarDetailViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            5 -> resolveViewModel(
                CarSettingsViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            6 -> resolveViewModel(
                InspectionViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            7 -> resolveViewModel(
                DashboardViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            8 -> resolveViewModel(
                DefectsViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            9 -> resolveViewModel(
                GalleryViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            10 -> resolveViewModel(
                HelpViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            // Kind 11 resolves the same class as kind 6, so both kinds give the same result for
            // the same owner and parameters.
            11 -> resolveViewModel(
                InspectionViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
            else -> resolveViewModel(
                LoginViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                extras = fragment.defaultViewModelCreationExtras,
                scope = fragment.getKoinScope(),
                parameters = parameters,
            )
        }
    }
}
