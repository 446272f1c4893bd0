package app.carinfo

import android.os.Bundle
import androidx.navigation.NavDirections
import com.prirotor.app.R

// Navigation from the dashboard to the screens of one car (the nav graph's destinations with a
// carId argument) and back to the dashboard itself.

/** The dashboard with its arguments (DashboardFragmentArgs): selected entry, year and month. */
class ToDashboardAction(val menuItemId: Int, val pickedYear: Int, val pickedMonth: Int) : NavDirections {
    override fun getActionId(): Int = R.id.dashboardFragment
    override fun getArguments(): Bundle = Bundle().apply {
        putInt("menuItemId", menuItemId)
        putInt("pickedYear", pickedYear)
        putInt("pickedMonth", pickedMonth)
    }
}

/** The car's settings (ride settings of the log book). */
class ToTripsAction(val carId: Long) : NavDirections {
    override fun getActionId(): Int = R.id.carSettingsFragment
    override fun getArguments(): Bundle = Bundle().apply { putLong("carId", carId) }
}

/** The car's defects (with their places and photos). */
class ToMapAction(val carId: Long) : NavDirections {
    override fun getActionId(): Int = R.id.defectsFragment
    override fun getArguments(): Bundle = Bundle().apply { putLong("carId", carId) }
}

/** The car's take-over ([takeoverMode] true) or return inspection. */
class ToCarAction(val carId: Long, val takeoverMode: Boolean) : NavDirections {
    override fun getActionId(): Int = R.id.inspectFragment
    override fun getArguments(): Bundle = Bundle().apply {
        putLong("carId", carId)
        putBoolean("takeoverMode", takeoverMode)
    }
}

/** The car's details. */
class ToInfoAction(val carId: Long) : NavDirections {
    override fun getActionId(): Int = R.id.carDetailFragment
    override fun getArguments(): Bundle = Bundle().apply { putLong("carId", carId) }
}
