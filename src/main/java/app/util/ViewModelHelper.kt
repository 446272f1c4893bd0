package app.util

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/** Koin's parametersOf under the name the code calls: the values a view model is built with. */
object ViewModelHelper {
    @JvmStatic
    fun create(vararg values: Any?): ParametersHolder = parametersOf(*values)
}
