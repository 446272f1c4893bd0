package databinding

/** bindingbase.BindingUtils under the name the code imports. */
typealias BindingUtils = bindingbase.BindingUtils
