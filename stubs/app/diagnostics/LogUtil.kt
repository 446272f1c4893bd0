// Stand-in for Huawei lite-common LogConsole (Huawei HMS is not served here): writes to logcat.
package app.diagnostics

import android.util.Log

object LogUtil {
    @JvmStatic
    fun error(tag: String, message: String) { Log.e(tag, message) }

    @JvmStatic
    fun info(tag: String, message: String) { Log.i(tag, message) }
}
