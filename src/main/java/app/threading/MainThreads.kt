package app.threading

import android.os.Handler
import android.os.Looper
import androidx.core.os.HandlerCompat

/** The main thread: an asynchronous Handler on it, and a check that the caller runs on it. */
object MainThreads {
    @JvmStatic val handler: Handler by lazy { HandlerCompat.createAsync(Looper.getMainLooper()) }

    @JvmStatic fun check() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
    }
}
