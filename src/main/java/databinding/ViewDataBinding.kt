package databinding

/** The bindings' ViewDataBinding base (bindingbase.BindingUtils: mapBindings, getColorFromResource) under the name the code imports. */
typealias ViewDataBinding = bindingbase.BindingUtils
