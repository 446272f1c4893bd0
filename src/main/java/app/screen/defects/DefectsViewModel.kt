package app.screen.defects

import W.f_2
import androidx.lifecycle.D_2
import app.auth.ResourceText
import app.callbacks.CardHandler
import app.car.lambdas.RemoteRepository
import app.coroutines.CoroutineLauncher
import app.coroutines.DispatcherProvider
import app.coroutines.ScopeFactory
import app.defects.CardState
import app.defects.DefectMapper
import app.format.registerCallback
import app.observables.AvatarHolder
import app.observables.Event
import app.ui.base.BaseViewModel
import com.prirotor.app.entity.defect.DefectModel

/**
 * Car id and defects are restored from saved state. A restored list is mapped without a server
 * fetch.
 */
class DefectsViewModel(
	val repository: RemoteRepository,
	localization: ResourceText,
	val defectMapper: DefectMapper,
	uiState: DefectsSavedState,
) : BaseViewModel(), CardHandler {
	val carIdState = AvatarHolder<Long>(uiState.carId)
	val loadingState = f_2(false)
	val newLinkLoadingState = f_2(false)
	val emptyState = f_2(true)
	val selectedDefect = Event<CardState>()
	val clickedDefect = Event<CardState>()
	val newDefectLink = Event<Link>()
	val errorState = Event<Throwable>()
	val defectsList = D_2<List<CardState>>()
	val defectsState = AvatarHolder<List<DefectModel>>(uiState.defects)

	init {
		// Each car id change registers the defects observer and loads.
		registerCallback(carIdState, DefectsViewModelLambda(this, 1))
	}

	override fun onDefectSelected(defect: CardState) = selectedDefect.set(defect)

	override fun onDefectClicked(defect: CardState) = clickedDefect.set(defect)

	override fun saveState() = DefectsSavedState(carIdState.value, defectsState.value)

	/**
	 * Clears the defects and calls loadDefects, which then fetches again if a car id is set.
	 */
	override fun onCleared() {
		defectsState.set(null)
		loadDefects()
	}

	fun loadDefects() {
		// Null means not loaded yet, so the defects are fetched from the server. An empty list
		// counts as loaded and shows the empty state.
		if (defectsState.value == null) {
			carIdState.value?.let { carId ->
				loadingState.e(true)
				// loadingState goes true before the fetch. The callback clears it on error, and
				// the mapping of the new defects clears it on success.
				repository.fetchInspection(carId, DefectsViewModelCallback(this, 0))
			}
		} else {
			CoroutineLauncher.launch(ScopeFactory.create(DispatcherProvider.background)) {
				defectsState.value?.let { defects ->
					defectsList.k(defectMapper.map(defects, this@DefectsViewModel))
					emptyState.e(defects.isEmpty())
					loadingState.e(false)
				}
			}
		}
	}
}
