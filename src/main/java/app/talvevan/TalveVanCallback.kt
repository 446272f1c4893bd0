package app.talvevan

import V7.P_2
import Y7.a_2
import android.os.Handler
import android.os.Looper
import com.prirotor.app.entity.TalveVan.TripsSettingsModel
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.driver.DriverModel
import app.car.lambdas.RestCallback
import responses.EmptyResponse

/**
 * The type decides what the response holds. Any failure is logged, goes to dismissEvents (paired
 * in the fragment with the observer that calls handleError), and passes false to isBusy.e.
 */
class TalveVanCallback(private val viewModel: TalveVanViewModel, private val type: Int) : RestCallback() {
    override fun onError(e: Throwable) {
        when (type) {
            0 -> {
                a_2.a.f(e, "Failed to get cargo centers")
                viewModel.dismissEvents.k(e)
                viewModel.isBusy.e(false)
            }
            1 -> {
                a_2.a.f(e, "Failed to get drivers")
                viewModel.dismissEvents.k(e)
                viewModel.isBusy.e(false)
            }
            2 -> {
                a_2.a.f(e, "Failed to get trips settings")
                viewModel.dismissEvents.k(e)
                viewModel.isBusy.e(false)
            }
            else -> {
                a_2.a.f(e, "Failed to update trips settings")
                viewModel.dismissEvents.k(e)
                viewModel.isBusy.e(false)
            }
        }
    }

    override fun onSuccess(response: P_2) {
        when (type) {
            0 -> {
                // This is an unchecked cast, so element types are not verified here.
                val cargoCenters = response.b as List<CodeListItemModel>?
                a_2.a.b("Got cargo centers response from REST: $cargoCenters")
                // Cargo centers are kept in passengers and drivers in extras;
                // TalveVanPopulateJob reads the drivers back from extras.
                viewModel.passengers.e(cargoCenters)
            }
            1 -> {
                val drivers = response.b as List<DriverModel>?
                a_2.a.b("Got drivers response from REST: $drivers")
                viewModel.extras.e(drivers)
            }
            2 -> {
                val settings = response.b as TripsSettingsModel?
                a_2.a.b("Got trips settings response from REST: $settings")
                viewModel.settingsModel.e(settings)
            }
            else -> {
                val response = response.b as EmptyResponse?
                a_2.a.b("Got trips settings update response from REST: $response")
                viewModel.apply {
                    isBusy.e(false)
                    navigationEvents.k(false)
                    // 50 ms later on the main thread, TalveVanFlagTask type 2 passes true to
                    // loadingEvents, whose type-1 observer calls onSaved and dismisses the dialog.
                    Handler(Looper.getMainLooper()).postDelayed(TalveVanFlagTask(this, 2), 50)
                }
            }
        }
    }
}
