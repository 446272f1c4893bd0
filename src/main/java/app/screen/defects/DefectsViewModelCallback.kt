package app.screen.defects

import app.api.ApiResponse
import app.car.lambdas.RestCallback
import app.damage.DamageLink
import app.logging.DebugLog
import com.prirotor.app.entity.defect.DefectModel

class DefectsViewModelCallback(
	val viewModel: DefectsViewModel,
	val kind: Int,
) : RestCallback() {
	override fun onError(e: Throwable) {
		// kind 0 is the defects fetch and any other kind is the new-link fetch. Each clears only
		// its own loading flag.
		when (kind) {
			0 -> {
				DebugLog.logger.error(e, "Failed to get defects")
				viewModel.errorState.set(e)
				viewModel.loadingState.e(false)
			}

			else -> {
				DebugLog.logger.error(e, "Failed to get new defect link")
				viewModel.errorState.set(e)
				viewModel.newLinkLoadingState.e(false)
			}
		}
	}

	override fun onSuccess(response: ApiResponse<*>) {
		when (kind) {
			// A null list sets nothing, and the loading flag is not cleared here.
			0 -> {
				(response.data as List<DefectModel>?)?.let { defects ->
					DebugLog.logger.debug("Got defects response from REST: $defects")
					viewModel.defectsState.set(defects)
				}
			}

			else -> {
				// A null link is passed on as a null event value, and its loading flag still
				// clears.
				val damageLink = response.data as DamageLink?
				DebugLog.logger.debug("Got new defect link response from REST: $damageLink")
				viewModel.newDefectLink.set(damageLink?.toLink())
				viewModel.newLinkLoadingState.e(false)
			}
		}
	}
}
