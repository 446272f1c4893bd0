/*
 * Wraps one of several deferred computations behind a single no-argument function, chosen by kind.
 * Kinds 0, 2, 3, 4, 7 and 8 build ui-state holders for a fragment via ViewModelHelper. Kind 1
 * builds the map's starting camera bounds, kind 5 moves from the init screen to the main activity,
 * and kind 6 settles the session after start-up. Any other kind returns the receiver cast to
 * ExtrasViewModelFactory. The receiver must have the type its kind expects, or the cast throws
 * ClassCastException.
 */
package app.carinfo

import androidx.navigation.ActionOnlyNavDirections
import app.maps.CameraBounds
import app.requests.AppLoginRequest
import app.session.SessionViewModel
import app.util.ViewModelHelper
import app.viewmodel.ExtrasViewModelFactory
import com.prirotor.app.R
import com.prirotor.app.screen.dashboard.DashboardFragment
import com.prirotor.app.screen.defects.DefectsFragment
import com.prirotor.app.screen.gallery.GalleryFragment
import com.prirotor.app.screen.help.HelpFragment
import com.prirotor.app.screen.init.InitFragment
import com.prirotor.app.screen.inspect.InspectFragment
import com.prirotor.app.screen.login.LoginFragment

class DashboardSwitchFunction(val receiver: Any, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val value = receiver
        val target: Any? = value
        when (kind) {
            // Kind 0 alone also passes navigation arguments, so the fragment's viewModelDelegate
            // value must hold DashboardFragmentArgs.
            0 -> { val fragment = target as DashboardFragment
        return ViewModelHelper.create(
            fragment.viewModelDelegate.value as DashboardFragmentArgs,
            fragment.uiState()
        )
    }
    1 -> { val viewModel = target as DashboardViewModel
        // The map camera starts bounded by the default and fallback locations, with the map's
        // bounds padding.
        return CameraBounds(
            listOf(
                DashboardViewModel.defaultLocation,
                DashboardViewModel.fallbackLocation
            ),
            viewModel.resourcesProvider.getDimensionSize(R.dimen.map_bounds_padding)
        )
    }
    2 -> { val fragment = target as DefectsFragment
        return ViewModelHelper.create(fragment.uiState())
    }
    3 -> { val fragment = target as GalleryFragment
        return ViewModelHelper.create(fragment.uiState())
    }
    4 -> { val fragment = target as HelpFragment
        return ViewModelHelper.create(fragment.uiState())
    }
    5 -> { val fragment = target as InitFragment
        // Navigating only while the init destination is current keeps the action from being run on
        // another screen, where NavController cannot resolve it.
        if (fragment.navController.currentDestination?.id == R.id.initFragment) {
            fragment.navController.navigate(ActionOnlyNavDirections(R.id.action_initFragment_to_mainActivity))
        }
        // Kinds that act through side effects return Unit instead of a value.
        return Unit
    }
    6 -> { val viewModel = target as SessionViewModel
        when {
            // Without a token, an error event is raised; no device registration or navigation
            // happens.
            viewModel.authorizationProvider.token == null -> viewModel.errorEvents.set(null)
            else -> {
                // Reports the app version once each time it changes
                if (viewModel.settingsProvider.getLastReportedVersion() != viewModel.settingsProvider.appVersionName) {
                    viewModel.repository.registerDevice(
                        AppLoginRequest(3),
                        viewModel.settingsProvider.getPushId(),
                        null
                    )
                    // Storing the version right after issuing the request means later calls with
                    // the same version skip registration.
                    viewModel.settingsProvider.setLastReportedVersion(viewModel.settingsProvider.appVersionName)
                }
                // Navigation proceeds for any token, whether or not registration ran.
                viewModel.navigationEvents.set(null)
            }
        }
        return Unit
    }
    7 -> { val fragment = target as InspectFragment
        return ViewModelHelper.create(fragment.uiState())
    }
    8 -> { val fragment = target as LoginFragment
        return ViewModelHelper.create(fragment.uiState())
    }
    else -> { return target as ExtrasViewModelFactory }
} }
}
