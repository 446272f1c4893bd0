package resources

/** Static DrawableResolver.getDrawable(context, resId): AppCompatResources under the name the code imports. */
typealias DrawableResolver = androidx.appcompat.content.res.AppCompatResources
