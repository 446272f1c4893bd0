package app.ui.binding

/** The included loading overlay's binding (layout "loading") under the name the inspect screen gives it. */
typealias AppBarIncludeBinding = LoadingBinding

/** The overlay's second variable (LoadingBinding.setExpanded) under the name the inspect screen sets. */
fun LoadingBinding.setAnimated(value: Boolean) = setExpanded(value)
