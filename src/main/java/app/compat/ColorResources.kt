package app.compat

import android.content.Context
import androidx.core.content.ContextCompat

/** ContextCompat.getColor under the name the push code uses. */
object ColorResources {
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}
