package parameters

import app.ui.base.BindingFragment
import app.ui.base.NavBindingFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/**
 * Producer of a screen's view-model parameters (kind-indexed in the code: 4 help, 7 inspection,
 * 8 login): every kind hands the screen's UI state, restored or default, to the view model.
 */
class ViewModelParameters(private val fragment: Any, private val kind: Int) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = when (fragment) {
        is NavBindingFragment<*, *> -> parametersOf(fragment.uiState)
        else -> parametersOf((fragment as BindingFragment<*, *>).uiState)
    }
}
