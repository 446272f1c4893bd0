/*
 * Listens for state changes in DefectsViewModel. Kind 0 maps the held defects to cards on a
 * background coroutine, then updates the empty and loading flags. Other kinds attach a kind 0
 * listener to defectsState and start loading.
 */
package app.screen.defects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DefectsViewModelLambda(
	val viewModel: DefectsViewModel,
	val kind: Int,
) : (Any?) -> Unit {
	override fun invoke(t: Any?) {
		when (kind) {
			0 -> {
				CoroutineScope(Dispatchers.Default).launch {
					viewModel.defectsState.get()?.let { defects ->
						viewModel.defectsList.postValue(viewModel.defectMapper.map(defects, viewModel))
						viewModel.emptyState.set(defects.isEmpty())
						viewModel.loadingState.set(false)
					}
				}
			}

			else -> {
				viewModel.registerCallback(viewModel.defectsState, DefectsViewModelLambda(viewModel, 0))
				viewModel.loadDefects()
			}
		}
	}
}
