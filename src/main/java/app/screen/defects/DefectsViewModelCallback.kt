/*
 * Receives the result of one of two REST calls for the defects view model, chosen by kind. Kind 0
 * is the defects list; any other kind is a link for a new defect. Errors are logged, published
 * through errorState, and clear that call's loading flag.
 */
package app.screen.defects

import retrofit2.Response
import app.car.lambdas.RestCallback
import okhttp3.ResponseBody
import app.logging.AppLogger
import com.prirotor.app.entity.defect.DefectModel

class DefectsViewModelCallback(
	val viewModel: DefectsViewModel,
	val kind: Int,
) : RestCallback() {
	override fun onError(e: Throwable) {
		when (kind) {
			0 -> {
				AppLogger.logger.error(e, "Failed to get defects")
				viewModel.errorState.k(e)
				viewModel.loadingState.set(false)
			}

			else -> {
				AppLogger.logger.error(e, "Failed to get new defect link")
				viewModel.errorState.k(e)
				viewModel.newLinkLoadingState.set(false)
			}
		}
	}

	override fun onResponse(response: Response<*>) {
		when (kind) {
			0 -> {
				(response.body() as List<DefectModel>?)?.let { defects ->
					AppLogger.logger.debug("Got defects response from REST: $defects")
					// loadingState is not cleared here but by the defectsState listener after
					// mapping. A null body leaves it set.
					viewModel.defectsState.set(defects)
				}
			}

			else -> {
				val damageLink = response.body() as ResponseBody?
				AppLogger.logger.debug("Got new defect link response from REST: $damageLink")
				// A null body publishes a null link. string() reads the whole body, which can be
				// consumed only once.
				viewModel.newDefectLink.k(damageLink?.string())
				viewModel.newLinkLoadingState.set(false)
			}
		}
	}
}
