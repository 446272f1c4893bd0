package app.notifications

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

/** Koin's Scope.get(clazz, qualifier, parameters) with its arguments in the order ServiceLocatorLambda passes them. */
internal fun Scope.get(qualifier: Qualifier?, parameters: ParametersDefinition?, clazz: KClass<*>): Any? =
    get<Any?>(clazz, qualifier, parameters)
