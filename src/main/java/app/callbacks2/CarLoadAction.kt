/*
 * Continues the car-list reload started on CarDetailCallback's error path. A non-null list leads
 * to a vehicle-status request answered by ListSuccessAction, and a null list leads to the login
 * destination. The kind chosen by the constructor is only forwarded to ListSuccessAction.
 */
package app.callbacks2

import com.prirotor.app.R
import com.prirotor.app.app.MainActivity
import com.prirotor.app.entity.car.CarModel
import androidx.navigation.NavOptions

/**
 * Receives the car list for [MainActivity]: fetches the status of the car,
 * or navigates to the login destination when no list is available.
 */
internal class CarLoadAction private constructor(
    private val activity: MainActivity,
    private val carIdValue: Long,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * The callback argument is not stored; this constructor only fixes kind 0.
     */
    constructor(callback: CarDetailCallback, activity: MainActivity, carId: Long) :
            this(activity, carId, 0)

    constructor(carId: Long, activity: MainActivity) : this(activity, carId, 1)

    override fun invoke(result: Any?) {
        val cars = result as List<CarModel>?
        if (cars != null) {
            activity.getApiClient().fetchVehicleStatus(
                carIdValue,
                ListSuccessAction(activity, carIdValue, cars, kind)
            )
        } else {
            val nc = activity.navController
            nc.navigate(
                R.id.action_global_login,
                null,
                NavOptions.Builder().setPopUpTo(2131296833, true).build()
            )
            // Loading is turned off only on the login path; on the status path this class leaves
            // it set.
            activity.loadingState.set(false)
        }
    }
}
