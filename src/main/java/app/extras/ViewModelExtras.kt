package app.extras

/** androidx.lifecycle.viewmodel.CreationExtras under the name the code imports. */
typealias ViewModelExtras = androidx.lifecycle.viewmodel.CreationExtras
