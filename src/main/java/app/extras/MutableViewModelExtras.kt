package app.extras

/** androidx.lifecycle.viewmodel.MutableCreationExtras under the name the code imports. */
typealias MutableViewModelExtras = androidx.lifecycle.viewmodel.MutableCreationExtras
