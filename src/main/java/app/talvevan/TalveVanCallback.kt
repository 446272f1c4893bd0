package app.talvevan

import app.logging.AppLogger
import retrofit2.Response
import android.os.Handler
import android.os.Looper
import com.prirotor.app.entity.TalveVan.TripsSettingsModel
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.driver.DriverModel
import app.car.lambdas.RestCallback
import app.car.model.EmptyResponse

/**
 * The type decides what the response holds. Any failure is logged, goes to dismissEvents (paired
 * in the fragment with the observer that calls handleError), and passes false to isBusy.
 */
class TalveVanCallback(private val viewModel: TalveVanViewModel, private val type: Int) : RestCallback() {
    override fun onError(e: Throwable) {
        when (type) {
            0 -> {
                AppLogger.error(e, "Failed to get cargo centers")
                viewModel.dismissEvents.k(e)
                viewModel.isBusy.set(false)
            }
            1 -> {
                AppLogger.error(e, "Failed to get drivers")
                viewModel.dismissEvents.k(e)
                viewModel.isBusy.set(false)
            }
            2 -> {
                AppLogger.error(e, "Failed to get trips settings")
                viewModel.dismissEvents.k(e)
                viewModel.isBusy.set(false)
            }
            else -> {
                AppLogger.error(e, "Failed to update trips settings")
                viewModel.dismissEvents.k(e)
                viewModel.isBusy.set(false)
            }
        }
    }

    override fun onResponse(response: Response<*>) {
        when (type) {
            0 -> {
                // This is an unchecked cast, so element types are not verified here.
                val cargoCenters = response.body() as List<CodeListItemModel>?
                AppLogger.debug("Got cargo centers response from REST: $cargoCenters")
                // Cargo centers are kept in passengers and drivers in extras;
                // TalveVanPopulateJob reads the drivers back from extras.
                viewModel.passengers.set(cargoCenters)
            }
            1 -> {
                val drivers = response.body() as List<DriverModel>?
                AppLogger.debug("Got drivers response from REST: $drivers")
                viewModel.extras.set(drivers)
            }
            2 -> {
                val settings = response.body() as TripsSettingsModel?
                AppLogger.debug("Got trips settings response from REST: $settings")
                viewModel.settingsModel.set(settings)
            }
            else -> {
                val response = response.body() as EmptyResponse?
                AppLogger.debug("Got trips settings update response from REST: $response")
                viewModel.apply {
                    isBusy.set(false)
                    navigationEvents.k(false)
                    // 50 ms later on the main thread, TalveVanFlagTask type 2 passes true to
                    // loadingEvents, whose type-1 observer calls onSaved and dismisses the dialog.
                    Handler(Looper.getMainLooper()).postDelayed(TalveVanFlagTask(this, 2), 50)
                }
            }
        }
    }
}
