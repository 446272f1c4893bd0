package app.ui.base

import viewbinding.BindingHolder

/** The fragment's binding holder (its .value is the binding while the view exists). */
fun NavBindingFragment<*, *>.bindingHolder(): BindingHolder<*> = binding
