package app.puk.callbacks

import com.prirotor.app.screen.puk.PukFragment
import com.prirotor.app.screen.reservations.ReservationsFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/** Kind-indexed producer of a screen's view-model parameters: 1 gives the PUK screen's UI state, 2
 * the reservations screen's (help and sign-in take theirs from DashboardSwitchFunction). */
class LazyFactory(private val owner: Any, private val kind: Int) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = when (kind) {
        2 -> parametersOf((owner as ReservationsFragment).uiState)
        else -> parametersOf((owner as PukFragment).uiState)
    }
}
