// Stand-in for Huawei lite-common ContextUtil (Huawei HMS is not served here): the context the
// Huawei SDK was initialised with; none here.
package app.util

import android.content.Context

object ContextProvider {
    @JvmStatic
    var context: Context? = null

    @JvmStatic
    fun get(): Context? = context
}
