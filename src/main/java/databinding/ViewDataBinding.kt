package databinding

/** androidx.databinding.ViewDataBinding under the name the code imports. */
typealias ViewDataBinding = androidx.databinding.ViewDataBinding
