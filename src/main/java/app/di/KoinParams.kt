package app.di

/** org.koin.core.parameter.ParametersHolder under the name the code imports. */
typealias KoinParams = org.koin.core.parameter.ParametersHolder
