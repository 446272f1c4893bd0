package app.talvevan

import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import app.auth.AuthorizationProvider
import app.auth.ResourceText
import app.callbacks.SpinnerItemListener
import app.format.letAll
import app.ui.base.BaseViewModel
import app.ui.event.Event
import com.prirotor.app.R
import com.prirotor.app.entity.TalveVan.TripsSettingsModel
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.driver.DriverModel
import app.car.lambdas.RemoteRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the editable trip settings form; its state is restored from and saved to [TalveVanState].
 */
class TalveVanViewModel(val repository: RemoteRepository, authorizationProvider: AuthorizationProvider, val localization: ResourceText, uiState: TalveVanState) : BaseViewModel() {
    /**
     * Every field starts from the restored uiState, and saveState writes the same fields back, so
     * the form survives recreation.
     */
    // The car whose ride settings these are, the purpose text and the hint of the code list field.
    val tripId = ObservableField<Long?>(uiState.tripId)
    val title = ObservableField<CharSequence?>(uiState.purpose)
    val note: ObservableField<CharSequence?> = ObservableField(uiState.notes)
    // Labels and chosen index of the code list (cargo centers), of the drivers and of the
    // validity periods, each pair filling one dropdown.
    val startDates = ObservableField<ArrayList<CharSequence>?>(uiState.driverLabels)
    val startDateIndex = ObservableField<Int?>(uiState.driverIndex)
    val endDates = ObservableField<ArrayList<CharSequence>?>(uiState.cargoCenterLabels)
    val endDateIndex = ObservableField<Int?>(uiState.cargoCenterIndex)
    val vehicleOptions = ObservableField<ArrayList<CharSequence>?>(uiState.driverNames)
    val vehicleIndex = ObservableField<Int?>(uiState.driverNameIndex)
    // The loaded ride settings, cargo centers and drivers.
    val settingsModel = ObservableField<TripsSettingsModel?>(uiState.settings)
    val passengers = ObservableField<List<CodeListItemModel>?>(uiState.cargoCenters)
    val extras = ObservableField<List<DriverModel>?>(uiState.drivers)
    val navigationEvents = Event<Boolean>()
    val errorEvents = Event<Any?>()
    val loadingEvents = Event<Boolean>()
    val dismissEvents = Event<Throwable>()
    val isBusy = ObservableBoolean(false)

    companion object {
        fun observeSaveEnabled(vm: TalveVanViewModel) {
            letAll(vm.settingsModel.get(), vm.extras.get(), vm.passengers.get()) { talveVan: TripsSettingsModel, drivers: List<DriverModel>, cargoCenters: List<CodeListItemModel> ->
                CoroutineScope(Dispatchers.Main).launch(block = TalveVanPopulateJob(drivers, vm, cargoCenters, talveVan))
            }
        }
    }

    // Dropdown choices: the driver, the code list entry (cargo center) and the period.
    val stateObserver = object : SpinnerItemListener {
        override fun onItemSelected(position: Int) = endDateIndex.set(position)
    }

    val noteObserver = object : SpinnerItemListener {
        override fun onItemSelected(position: Int) = startDateIndex.set(position)
    }

    val optionObserver = object : SpinnerItemListener {
        override fun onItemSelected(position: Int) = vehicleIndex.set(position)
    }

    init {
        this.vehicleOptions.set(arrayListOf(
            localization.getTextResource(R.string.trip_mime_eco_0_85),
            localization.getTextResource(R.string.trip_mime_eco_0_85_le),
            localization.getTextResource(R.string.trip_mime_eco_2_0_85),
            localization.getTextResource(R.string.trip_mime_eco_2_0_85_le),
            localization.getTextResource(R.string.mime_car_technical_validation)
        ))
        // A car id loads its settings, drivers and code list; each loaded part re-runs
        // observeSaveEnabled, which fills the form once all three are there.
        registerCallback(this.tripId, TalveVanLoadAction(this, 0))
        registerCallback(this.settingsModel, TalveVanLoadAction(this, 1))
        registerCallback(this.extras, TalveVanLoadAction(this, 2))
        registerCallback(this.passengers, TalveVanLoadAction(this, 3))
    }

    fun refreshAfterDelay() {
        // Posted to the main looper after 50 ms, so this runs on the main thread whichever thread
        // calls it.
        Handler(Looper.getMainLooper()).postDelayed({
            this.isBusy.set(false)
            this.loadingEvents.postValue(!this.isBusy.get())
        }, 50)
    }

    /**
     * Arguments are positional and must follow the TalveVanState constructor order.
     */
    override fun saveState(): Parcelable = TalveVanState(
        this.tripId.get(),
        this.title.get(),
        this.note.get(),
        this.startDates.get(),
        this.startDateIndex.get(),
        this.endDates.get(),
        this.endDateIndex.get(),
        this.vehicleOptions.get(),
        this.vehicleIndex.get(),
        this.settingsModel.get(),
        this.passengers.get(),
        this.extras.get()
    )
}
