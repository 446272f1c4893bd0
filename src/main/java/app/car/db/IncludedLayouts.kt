package app.car.db

/**
 * The data-binding include table (ViewDataBinding.IncludedLayouts, public here) under the name the
 * dashboard and list bindings import it by.
 */
typealias IncludedLayouts = androidx.databinding.PublicIncludedLayouts
