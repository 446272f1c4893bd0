package Y7

import app.logging.AppLogger

/** Timber under its shrunk name, as the app logs through it: a = the Forest, f(t, message) = e(t, message). */
object a_2 {
    @JvmField val a = Forest

    object Forest {
        fun f(t: Throwable, message: String) = AppLogger.error(t, message)
    }
}
