package app.binding.util

/** bindingbase.BindingUtils under the name the code imports. */
typealias BaseDataBinding = bindingbase.BindingUtils
