package app.puk.callbacks

import com.prirotor.app.screen.help.HelpFragment
import com.prirotor.app.screen.login.LoginFragment
import com.prirotor.app.screen.puk.PukFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/** Kind-indexed producer of a screen's view-model parameters: 1 gives the PUK screen's UI state, 4
 * the help screen's, 8 the sign-in screen's. */
class LazyFactory(private val owner: Any, private val kind: Int) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = when (kind) {
        4 -> parametersOf((owner as HelpFragment).uiState)
        8 -> parametersOf((owner as LoginFragment).uiState)
        else -> parametersOf((owner as PukFragment).uiState)
    }
}
