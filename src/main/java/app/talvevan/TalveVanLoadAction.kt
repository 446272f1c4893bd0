/*
 * Action whose argument is ignored. Type 0 raises isBusy and asks the repository for the trip's
 * settings, drivers and cargo centers, each with a TalveVanCallback of the matching type. Every
 * other type only calls observeSaveEnabled.
 */
package app.talvevan

class TalveVanLoadAction(private val viewModel: TalveVanViewModel, private val type: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val tripId = viewModel.tripId
                val repository = viewModel.repository
                // Each request clears the busy flag right away when there is no trip id
                viewModel.apply {
                    // Set before any request starts; a failing callback clears it, and on success
                    // TalveVanPopulateJob clears it at its end.
                    isBusy.set(true)
                    // tripId is read again for each request, so a missing id makes all three calls
                    // skip their request.
                    tripId.get()?.run {
                        repository.getTalveVan(this, TalveVanCallback(viewModel, 2))
                    } ?: isBusy.set(false)
                    tripId.get()?.run {
                        repository.getDrivers(this, TalveVanCallback(viewModel, 1))
                    } ?: isBusy.set(false)
                    tripId.get()?.run {
                        repository.getCargoCenters(this, TalveVanCallback(viewModel, 0))
                    } ?: isBusy.set(false)
                }
            }
            1 -> {
                // Types 1, 2 and any other type run the same call.
                TalveVanViewModel.observeSaveEnabled(viewModel)
            }
            2 -> {
                TalveVanViewModel.observeSaveEnabled(viewModel)
            }
            else -> {
                TalveVanViewModel.observeSaveEnabled(viewModel)
            }
        }
    }
}
