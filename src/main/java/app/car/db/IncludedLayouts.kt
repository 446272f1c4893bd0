package app.car.db

/** Data binding's include table (ViewDataBinding.IncludedLayouts) under the name the bindings import. */
typealias IncludedLayouts = bindingbase.BindingUtils.IncludedLayouts
