package app.screen.defects

import app.coroutines.CoroutineLauncher
import app.coroutines.DispatcherProvider
import app.coroutines.ScopeFactory
import app.format.registerCallback

class DefectsViewModelLambda(
	val viewModel: DefectsViewModel,
	val kind: Int,
) : (Any) -> Unit {
	override fun invoke(t: Any) {
		// kind 0 rebuilds the card list off the main thread from the current defects. Any other
		// kind watches defects with kind 0 and then loads.
		when (kind) {
			0 -> {
				CoroutineLauncher.launch(ScopeFactory.create(DispatcherProvider.background)) {
					// Does nothing if the defects are null when the coroutine runs.
					viewModel.defectsState.value?.let { defects ->
						viewModel.defectsList.k(viewModel.defectMapper.map(defects, viewModel))
						viewModel.emptyState.e(defects.isEmpty())
						viewModel.loadingState.e(false)
					}
				}
			}

			else -> {
				registerCallback(viewModel.defectsState, DefectsViewModelLambda(viewModel, 0))
				viewModel.loadDefects()
			}
		}
	}
}
