/*
 * Handles a click on a dashboard popup action for the car currently held in carLiveData. Action 0
 * starts navigation to that car with no chosen app. Any other action hands the car's coordinates
 * and a command callback to letBoth. When no car is held, only the popup is dismissed.
 */
package app.carinfo

import android.widget.PopupWindow
import app.callbacks.ItemHandler
import app.ui.menu.ItemState
import app.callbacks2.CommandCallbacks
import app.format.letBoth
import com.prirotor.app.screen.dashboard.DashboardFragment

class DashboardPopupActionListener(
	val fragment: DashboardFragment,
	val popup: PopupWindow,
	val action: Int,
) : ItemHandler {
	override fun onItemClick(item: ItemState) {
		when (action) {
			0 -> {
				fragment.viewModel.carLiveData.value?.let { fragment.launchNavigation(it, null) }
				popup.dismiss()
			}

			else -> {
				fragment.viewModel.carLiveData.value?.let {
					val location = it.location
					// A car without a location passes null for both coordinates.
					letBoth(location?.latitude, location?.longitude, CommandCallbacks(4, fragment, it))
				}
				popup.dismiss()
			}
		}
	}
}
