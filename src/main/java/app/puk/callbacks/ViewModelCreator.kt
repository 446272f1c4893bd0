package app.puk.callbacks

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import app.cardetail.CarDetailViewModel
import app.carsettings.CarSettingsViewModel
import app.dashboard.DashboardViewModel
import app.screen.defects.DefectsViewModel
import app.gallery.GalleryViewModel
import app.help.HelpViewModel
import app.inspection.InspectionViewModel
import app.login.auth.LoginViewModel
import app.inspect.PhotoUploadViewModel
import app.reservations.viewmodel.ReservationsViewModel
import app.screen.ScreenViewModel
import app.talvevan.TalveVanViewModel
import s4.f_2
import v4.c_2

/**
 * Any kind outside 0 to 11, including negative values, falls through to LoginViewModel.
 */
class ViewModelCreator(
    private val fragment: Fragment,
    private val ownerProducer: () -> Any,
    private val extrasProducer: () -> Any,
    private val kind: Int,
) : Function0<Any> {
    // Resolves the view model picked by kind from the owner's store within the fragment's scope.
    override fun invoke(): Any {
        // The owner is produced at each call, not at construction, so the fragment's current owner
        // is used. It must be a ViewModelStoreOwner or the cast throws ClassCastException. The
        // extras producer is passed on without being called here. Every branch takes the same
        // arguments and differs only in the class, so a new kind needs one more case before the
        // else branch.
        return when (kind) {
            0 -> c_2.c(
                AuthViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            1 -> c_2.c(
                ReservationsViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            2 -> c_2.c(
                TalveVanViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            3 -> c_2.c(
                ScreenViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            4 -> c_2.c(
                CarDetailViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            5 -> c_2.c(
                CarSettingsViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            6 -> c_2.c(
                InspectionViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            7 -> c_2.c(
                DashboardViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            8 -> c_2.c(
                DefectsViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            9 -> c_2.c(
                GalleryViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            10 -> c_2.c(
                HelpViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            11 -> c_2.c(
                PhotoUploadViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
            else -> c_2.c(
                LoginViewModel::class,
                (ownerProducer() as ViewModelStoreOwner).viewModelStore,
                fragment.defaultViewModelCreationExtras,
                f_2.b(fragment),
                extrasProducer,
            )
        }
    }
}
