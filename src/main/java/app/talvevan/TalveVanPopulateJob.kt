package app.talvevan

import kotlinx.coroutines.CoroutineScope
import com.prirotor.app.R
import com.prirotor.app.entity.TalveVan.TripsSettingsModel
import com.prirotor.app.entity.codelist.CodeListItemModel
import com.prirotor.app.entity.driver.DriverModel

// Fills the form once trip settings, drivers and cargo centers are all available
class TalveVanPopulateJob(
    private val safeDrivers: List<DriverModel>,
    private val viewModel: TalveVanViewModel,
    private val safeCargoCenters: List<CodeListItemModel>,
    private val safeTalveVan: TripsSettingsModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.apply {
            endDates.set(safeDrivers.mapTo(ArrayList<CharSequence>()) { driver -> "${driver.firstName} ${driver.lastName}" })
            startDates.set(ArrayList<CharSequence>().apply {
                // With no cargo centers the list stays empty and gets no placeholder. Otherwise
                // the placeholder sits at index 0, so center i has label i + 1: two centers give
                // three labels.
                if (safeCargoCenters.isNotEmpty()) {
                    add(viewModel.localization.getTextResource(R.string.PleaseSelect))
                    safeCargoCenters.forEach { centre ->
                        add("${centre.value} - ${centre.description}")
                    }
                }
            })
            safeTalveVan.purpose?.let { title.set(it) }
            // A missing generalColumnValue falls back to the EnterDriversDry text.
            safeTalveVan.generalColumnValue?.let {
                note.set(it)
            } ?: run {
                note.set(viewModel.localization.getTextResource(R.string.EnterDriversDry))
            }
            // indexOfFirst gives -1 when no loaded driver has that idUser. Nothing is set when the
            // id or the drivers are null.
            safeTalveVan.idTabUserDriver?.let { selectedDriverId ->
                extras.get()?.let { loadedDrivers ->
                    endDateIndex.set(loadedDrivers.indexOfFirst { driver ->
                        driver.idUser == selectedDriverId
                    })
                }
            }
            // The saved code list entry is the chosen one (its label sits one after the placeholder).
            safeTalveVan.idGeneralColumn?.let { column ->
                startDateIndex.set(safeCargoCenters.indexOfFirst { it.value == column.toString() } + 1)
            }
            isBusy.set(false)
        }
    }
}
