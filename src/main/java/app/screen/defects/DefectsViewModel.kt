/*
 * Keeps the defects screen's state and loads its defects. The callback registered on carIdState
 * hooks a listener onto defectsState and calls loadDefects. That either fetches defects for the
 * car, or maps the ones already held to cards on a background coroutine. The REST callback stores
 * fetched defects in defectsState, whose listener then maps them. Card clicks are forwarded as
 * events, and saveState captures the car id and raw defects.
 */
package app.screen.defects

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import app.auth.ResourceText
import app.callbacks.CardHandler
import app.car.lambdas.RemoteRepository
import app.ui.edit.CardState
import app.defects.DefectMapper
import androidx.databinding.ObservableField
import app.ui.event.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.base.BaseViewModel
import com.prirotor.app.entity.defect.DefectModel

class DefectsViewModel(
	val repository: RemoteRepository,
	localization: ResourceText,
	val defectMapper: DefectMapper,
	uiState: DefectsSavedState,
) : BaseViewModel(), CardHandler {
	val carIdState = ObservableField<Long>(uiState.carId)
	val loadingState = ObservableBoolean(false)
	val newLinkLoadingState = ObservableBoolean(false)
	/**
	 * Starts true, so the screen counts as empty until a list has been mapped.
	 */
	val emptyState = ObservableBoolean(true)
	val selectedDefect = Event<CardState>()
	val clickedDefect = Event<CardState>()
	val newDefectLink = Event<String?>()
	val errorState = Event<Throwable>()
	val defectsList = MutableLiveData<List<CardState>>()
	val defectsState = ObservableField<List<DefectModel>>(uiState.defects)

	init {
		registerCallback(carIdState, DefectsViewModelLambda(this, 1))
	}

	override fun onFavoriteClicked(defect: CardState) = selectedDefect.k(defect)

	override fun onCardClicked(defect: CardState) = clickedDefect.k(defect)

	override fun saveState() = DefectsSavedState(carIdState.get(), defectsState.get())

	override fun reload() {
		// Clearing the held defects makes loadDefects fetch again instead of remapping the old
		// list.
		defectsState.set(null)
		loadDefects()
	}

	fun loadDefects() {
		// A null list means nothing is held yet. With no car id, nothing is fetched and
		// loadingState stays unchanged.
		if (defectsState.get() == null) {
			carIdState.get()?.let { carId ->
				loadingState.set(true)
				repository.fetchDocuments(carId, DefectsViewModelCallback(this, 0))
			}
		} else {
			// Mapping runs off the main thread, which is why defectsList is updated with
			// postValue.
			CoroutineScope(Dispatchers.Default).launch {
				defectsState.get()?.let { defects ->
					defectsList.postValue(defectMapper.map(defects, this@DefectsViewModel))
					emptyState.set(defects.isEmpty())
					loadingState.set(false)
				}
			}
		}
	}
}
