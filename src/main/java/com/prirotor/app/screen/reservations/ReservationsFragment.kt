/*
 * Builds the reservations list screen. Its view model is created lazily and bound to the shared
 * list layout. Once the view exists, the car-picked, open-URL, reservation-links and error streams
 * are each paired with an observer under viewLifecycleOwner. The drawer is locked on every resume.
 */
package com.prirotor.app.screen.reservations

import app.puk.callbacks.LazyFactory
import app.puk.callbacks.FragmentArgumentsProvider
import app.puk.callbacks.ViewModelCreator
import app.reservations.viewmodel.ReservationsEventObserver
import app.reservations.viewmodel.ReservationsSavedState
import app.reservations.viewmodel.ReservationsViewModel
import app.reservations.viewmodel.ResultDispatcher
import app.callbacks2.ToolbarFragment
import app.ui.binding.ListScreenBinding
import app.ui.binding.viewModel
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.prirotor.app.R
import app.format.removeObserversFor

class ReservationsFragment : ToolbarFragment<ReservationsViewModel, ListScreenBinding>() {
    override val layoutId: Int = R.layout.reservations_fragment

    /**
     * A property named viewModel would compile to a getter called getViewModel(), which would
     * clash with the overriding function below. Renaming the JVM getter lets both exist, and
     * getViewModel() returns this same lazy value.
     */
    @get:JvmName("reservationsViewModel")
    val viewModel: ReservationsViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelCreator(this, FragmentArgumentsProvider(this, 1), LazyFactory(this, 2), 1) as () -> ReservationsViewModel
    )

    override fun getViewModel() = viewModel

    override val defaultUiState: Parcelable = ReservationsSavedState(null, null)

    override val titleId: Int = R.id.reservations

    override fun bindView(binding: ListScreenBinding, model: ReservationsViewModel) {
        binding.viewModel = model
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.apply {
            carPickedEvent.removeObserversFor(viewLifecycleOwner, ReservationsEventObserver(this@ReservationsFragment, 0))
            openUrlEvent.removeObserversFor(viewLifecycleOwner, ReservationsEventObserver(this@ReservationsFragment, 1))
            // Unlike the other three streams, the links stream uses ResultDispatcher, which also
            // receives the view model itself.
            reservationLinksEvent.removeObserversFor(viewLifecycleOwner, ResultDispatcher(0, this@ReservationsFragment, this))
            errorEvent.removeObserversFor(viewLifecycleOwner, ReservationsEventObserver(this@ReservationsFragment, 2))
        }
    }

    override fun onResume() {
        super.onResume()

        mainActivity?.lockDrawer()
    }
}
