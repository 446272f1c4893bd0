/*
 * Every method ends in a single android.util.Log call. Untagged calls go through log(level,
 * message) under TAG. Tagged ones call Log.d, Log.i or Log.e directly. Throwable variants pass the
 * throwable on so its stack trace is logged. The object keeps no state of its own.
 */
package app.logging

import android.util.Log

/**
 * The app's logger (Timber-like): logs to logcat under the app tag, or under the tag the caller gives.
 * Messages may be null, as with Timber. Reached as AppLogger.x(...), AppLogger.logger.x(...), AppLogger.instance.x(...) and AppLogger.log.x(...).
 */
object AppLogger {
    /**
     * The tag of every call that takes no tag argument.
     */
    private const val TAG = "Prirotor"

    @JvmStatic val logger: AppLogger get() = this
    @JvmStatic val instance: AppLogger get() = this
    @JvmStatic val log: AppLogger get() = this

    /**
     * message.toString() turns a null message into the text "null", so Log never receives null.
     * The level is a Log priority such as Log.DEBUG.
     */
    @JvmStatic fun log(level: Int, message: String?) { Log.println(level, TAG, message.toString()) }
    @JvmStatic fun log(message: String?) = log(Log.DEBUG, message)
    /**
     * Unlike log(message), this logs under the caller's tag rather than TAG, always at debug
     * level.
     */
    @JvmStatic fun log(tag: String, message: String?) { Log.d(tag, message.toString()) }

    @JvmStatic fun debug(message: String?) = log(Log.DEBUG, message)
    @JvmStatic fun d(message: String?) = debug(message)
    @JvmStatic fun d(tag: String, message: String?) { Log.d(tag, message.toString()) }

    @JvmStatic fun info(message: String?) = log(Log.INFO, message)
    @JvmStatic fun info(tag: String, message: String?) { Log.i(tag, message.toString()) }
    @JvmStatic fun logInfo(message: String?) = info(message)

    @JvmStatic fun warn(message: String?) = log(Log.WARN, message)
    @JvmStatic fun warn(t: Throwable?, message: String?) { Log.w(TAG, message.toString(), t) }
    @JvmStatic fun logWarning(message: String?) = warn(message)

    @JvmStatic fun error(message: String?) = log(Log.ERROR, message)
    @JvmStatic fun error(tag: String, message: String?) { Log.e(tag, message.toString()) }
    @JvmStatic fun error(t: Throwable?, message: String?) { Log.e(TAG, message.toString(), t) }
    @JvmStatic fun e(message: String?) = error(message)
    @JvmStatic fun e(tag: String, message: String?) = error(tag, message)
    @JvmStatic fun e(t: Throwable?, message: String?) = error(t, message)
    @JvmStatic fun logError(t: Throwable?, message: String?) = error(t, message)
    @JvmStatic fun errorWithCause(t: Throwable?, message: String?) = error(t, message)
    @JvmStatic fun exception(t: Throwable?, message: String?) = error(t, message)
    @JvmStatic fun logException(t: Throwable?, message: String?) = error(t, message)
    @JvmStatic fun logFailure(t: Throwable?, message: String?) = error(t, message)
    /**
     * This is the only method that logs at the wtf priority. The other throwable aliases end in
     * Log.e, or in Log.w for warn.
     */
    @JvmStatic fun logCritical(t: Throwable?, message: String?) { Log.wtf(TAG, message.toString(), t) }
}
