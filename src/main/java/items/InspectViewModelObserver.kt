package items

import androidx.lifecycle.Observer
import inspect.InspectionViewModel

/**
 * Observer of the inspection's lists (kind 1: the photo rows): once new rows are shown, the
 * buttons' labels and state, which depend on the photos' statuses, are worked out again.
 */
class InspectViewModelObserver(private val viewModel: InspectionViewModel, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            else -> viewModel.updateButtons()
        }
    }
}
