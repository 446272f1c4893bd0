package app.talvevan

import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.navigation.NavDirections
import app.auth.AuthorizationProvider
import app.auth.ResourceText
import app.ui.base.BaseViewModel
import com.prirotor.app.R
import com.prirotor.app.entity.TalveVan.TripsSettingsModel
import events.Event
import observable.AvatarHolder
import observable.ObservableBoolean
import app.car.lambdas.RemoteRepository
import util.letAll
import util.registerCallback

/**
 * Holds the editable trip settings form; its state is restored from and saved to [TalveVanState].
 */
class TalveVanViewModel(val repository: RemoteRepository, authorizationProvider: AuthorizationProvider, val localization: ResourceText, uiState: TalveVanState) : BaseViewModel() {
    /**
     * Every field starts from the restored uiState, and saveState writes the same fields back, so
     * the form survives recreation.
     */
    val tripId = AvatarHolder<Long?>(uiState.tripId)
    val title = AvatarHolder<CharSequence?>(uiState.title)
    val note: AvatarHolder<CharSequence?> = AvatarHolder(uiState.note)
    val startDates = AvatarHolder<ArrayList<String>?>(uiState.startDates)
    val startDateIndex = AvatarHolder(uiState.startDateIndex)
    val endDates = AvatarHolder<ArrayList<String>?>(uiState.endDates)
    val endDateIndex = AvatarHolder(uiState.endDateIndex)
    val vehicleOptions = AvatarHolder<ArrayList<String>?>(uiState.vehicleOptions)
    val vehicleIndex = AvatarHolder(uiState.vehicleIndex)
    val settingsModel = AvatarHolder(uiState.settingsModel)
    val passengers = AvatarHolder<List<PassengerModel>?>(uiState.passengers)
    val extras = AvatarHolder<List<ExtraModel>>(uiState.extras)
    val navigationEvents = Event<NavDirections>()
    val errorEvents = Event<String>()
    val loadingEvents = Event<Boolean>()
    val dismissEvents = Event<Unit>()
    val isBusy = ObservableBoolean(false)

    companion object {
        fun observeSaveEnabled(vm: TalveVanViewModel) {
            letAll(vm.settingsModel.value, vm.extras.value, vm.passengers.value) { _, _, _ -> }
        }
    }

    val dateObserver = androidx.lifecycle.Observer { update: RemoteOut<TripDateModel> ->
        this.loadingEvents.postValue(!this.isBusy.validate { update.status == RequestState.Running })
        if (update.status == RequestState.Success) {
            // Dates are replaced only when no active request with arg1 TRIPDATES remains, so a
            // response that arrives while such a request is still active leaves the lists
            // unchanged.
            if (this.watchActiveRequests({ it.arg1 == TripsLambdaMethods.TRIPDATES }).isEmpty()) {
                // A null date still produces an entry, the text "null", because of the string
                // template, so both lists always match times in length.
                this.startDates.hook { update.result!!.times.mapTo(ArrayList()) { "${it.date?.toDefaultFormat()}" } }
                this.endDates.hook { update.result!!.times.mapTo(ArrayList()) { "${it.date?.toDefaultFormat()}" } }
            }
        } else if (update.status == RequestState.Error) {
            this.errorEvents.postValue(formatMessage(updateRef = update))
        }
    }

    val stateObserver = androidx.lifecycle.Observer { update: RemoteOut<TripStateModel> ->
        this.loadingEvents.postValue(!this.isBusy.validate { update.status == RequestState.Running })
        if (update.status == RequestState.Success) {
            // Extras list every service's serviceTypes first, then the top-level extras; two
            // services with 2 and 1 types plus 1 extra yield 4 ExtraModels in that order.
            this.settingsModel.postValue(TripsSettingsModel(
                title = update.result!!.name,
                note = update.result!!.note,
                startDate = update.result!!.startDate,
                endDate = update.result!!.endDate,
                passengers = update.result!!.tripParticipantsList.map { PassengerModel(it) },
                extras = (update.result!!.services.flatMap { s -> s.serviceTypes } + update.result!!.extras).map { ExtraModel(it) }
            ))
        } else if (update.status == RequestState.Error) {
            this.errorEvents.postValue(formatMessage(updateRef = update))
        }
    }

    val optionObserver = androidx.lifecycle.Observer { update: RemoteOut<Pair<OptionsModel?, String?>> ->
        this.loadingEvents.postValue(!this.isBusy.validate { update.status == RequestState.Running })
        if (update.status == RequestState.Success) {
            // Only the second element of the result pair is used here.
            this.vehicleOptions.validate(update.result!!.second)
        } else if (update.status == RequestState.Error) {
            this.errorEvents.postValue(formatMessage(updateRef = update))
        }
    }

    init {
        this.vehicleOptions.setOptions(arrayListOf(
            localization.getTextResource(R.string.trip_mime_eco_0_85),
            localization.getTextResource(R.string.trip_mime_eco_0_85_le),
            localization.getTextResource(R.string.trip_mime_eco_2_0_85),
            localization.getTextResource(R.string.trip_mime_eco_2_0_85_le),
            localization.getTextResource(R.string.mime_car_technical_validation)
        ))
        // Changes to tripId, settingsModel, extras or passengers all re-run observeSaveEnabled.
        this.tripId.registerCallback {
            observeSaveEnabled(this)
        }
        this.settingsModel.registerCallback {
            observeSaveEnabled(this)
        }
        this.extras.registerCallback {
            observeSaveEnabled(this)
        }
        this.passengers.registerCallback {
            observeSaveEnabled(this)
        }
    }

    override fun refreshAfterDelay() {
        // Posted to the main looper after 50 ms, so this runs on the main thread whichever thread
        // calls it.
        Handler(Looper.getMainLooper()).postDelayed({
            this.isBusy.validate { false }
            this.loadingEvents.postValue(!this.isBusy.validate { false })
        }, 50)
    }

    /**
     * Arguments are positional and must follow the TalveVanState constructor order.
     */
    override fun saveState(): Parcelable = TalveVanState(
        this.tripId.value,
        this.title.value,
        this.note.value,
        this.startDates.value,
        this.startDateIndex.value,
        this.endDates.value,
        this.endDateIndex.value,
        this.vehicleOptions.value,
        this.vehicleIndex.value,
        this.settingsModel.value,
        this.passengers.value,
        this.extras.value
    )
}
