/*
 * Shows the trip settings form as a dialog whose TalveVanViewModel Koin builds with uiState as its
 * parameter. Once the view exists, it copies the carId argument into tripId and registers
 * TalveVanObserver types 0, 1 and 2 on the error, loading and dismiss events, all tied to
 * viewLifecycleOwner.
 */
package app.talvevan

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import app.callbacks2.BaseViewModelFragment
import com.prirotor.app.R
import app.ui.binding.FormBinding
import app.format.removeObserversFor
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class TalveVanDialogFragment : BaseViewModelFragment<TalveVanViewModel, FormBinding>() {
    override val layoutId: Int = R.layout.trips_settings_dialog
    override val viewModel: TalveVanViewModel by viewModel { parametersOf(uiState) }
    /**
     * Starts with every field null except driverIndex, which is 0.
     */
    override val savedState: Parcelable =
        TalveVanState(null, null, null, null, 0, null, null, null, null, null, null, null)

    /**
     * Set by the caller; the type-1 observer invokes it with the loading event value just before
     * dismissing the dialog.
     */
    var onSaved: ((Boolean?) -> Unit)? = null

    override fun bindViewModel(viewBinding: FormBinding, viewModel: TalveVanViewModel) {
        viewBinding.viewModel = viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DEDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.apply {
            // Gives null when the fragment has no arguments, and 0 when arguments exist without a
            // carId key.
            tripId.set(arguments?.getLong("carId"))
            errorEvents.removeObserversFor(viewLifecycleOwner, TalveVanObserver(this@TalveVanDialogFragment, 0))
            loadingEvents.removeObserversFor(viewLifecycleOwner, TalveVanObserver(this@TalveVanDialogFragment, 1))
            dismissEvents.removeObserversFor(viewLifecycleOwner, TalveVanObserver(this@TalveVanDialogFragment, 2))
        }
    }
}
