/*
 * Reacts to values from the defects screen's LiveData, chosen by kind. Kind 0 opens a card's
 * gallery, and kind 1 opens a web page for the defect's id. Any other kind passes a Throwable to
 * the activity's error handling.
 */
package app.screen.defects

import androidx.lifecycle.Observer
import app.ui.edit.CardState
import com.prirotor.app.app.MainActivity
import com.prirotor.app.screen.defects.DefectsFragment

class DefectsLiveDataObserver(
	val fragment: DefectsFragment,
	val kind: Int,
) : Observer<Any> {
	override fun onChanged(t: Any) {
		when (kind) {
			// Cards with no gallery are ignored.
			0 -> (t as CardState).gallery?.let { gallery -> fragment.navController.navigate(OpenGalleryAction(gallery)) }
			1 -> {
				val defect = t as CardState
				fragment.mainActivity?.let {
					it.openCustomTab("https://portal.example/deficiency/${defect.id}")
				}
			}

			else -> {
				val error = t as Throwable
				fragment.mainActivity?.handleError(error)
			}
		}
	}
}
