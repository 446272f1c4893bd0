package resources

/** androidx.appcompat.content.res.AppCompatResources (getDrawable(context, resId)) under the name the bindings import. */
typealias DrawableResolver = androidx.appcompat.content.res.AppCompatResources
