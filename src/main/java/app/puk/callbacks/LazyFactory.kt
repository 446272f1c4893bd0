package app.puk.callbacks

import com.prirotor.app.screen.puk.PukFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/** Kind-indexed producer of a screen's view-model parameters: 1 gives the PUK screen's UI state. */
class LazyFactory(private val owner: Any, private val kind: Int) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = when (kind) {
        else -> parametersOf((owner as PukFragment).uiState)
    }
}
