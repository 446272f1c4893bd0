/*
 * Resolves resource ids to pixel sizes and to drawables through the held Context. A drawable id of
 * 0 yields null. The companion overload casts an untyped resolver to DrawableResolver first.
 */
package app.auth

import androidx.appcompat.content.res.AppCompatResources

class DrawableResolver(val context: android.content.Context) {
    fun getDimensionSize(resourceId: Int): Int {
        return this.context.resources.getDimensionPixelSize(resourceId)
    }

    fun resolveDrawable(resourceId: Int?): android.graphics.drawable.Drawable? {
        // A null id throws NullPointerException at the !! operator.
        return if (resourceId!! != 0) AppCompatResources.getDrawable(this.context, resourceId) else null
    }

    companion object {
        /** [resolver] (a DrawableResolver from the container) resolves [resourceId]. */
        fun resolveDrawable(resolver: Any, resourceId: Int?) = (resolver as DrawableResolver).resolveDrawable(resourceId)
    }
}
