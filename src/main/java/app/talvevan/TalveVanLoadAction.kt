package app.talvevan

class TalveVanLoadAction(private val viewModel: TalveVanViewModel, private val type: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val tripId = viewModel.tripId
                val repository = viewModel.repository
                // Each request clears the busy flag right away when there is no trip id
                viewModel.apply {
                    isBusy.e(true)
                    // Callback types must match the request: 2 parses settings, 1 parses drivers
                    // and 0 parses cargo centers.
                    tripId.b?.run {
                        repository.getTalveVan(this, TalveVanCallback(viewModel, 2))
                    } ?: isBusy.e(false)
                    tripId.b?.run {
                        repository.getDrivers(this, TalveVanCallback(viewModel, 1))
                    } ?: isBusy.e(false)
                    tripId.b?.run {
                        repository.getCargoCenters(this, TalveVanCallback(viewModel, 0))
                    } ?: isBusy.e(false)
                }
            }
            // Types 1, 2 and any other type all do the same work.
            1 -> {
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
