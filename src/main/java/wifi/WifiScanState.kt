package wifi

import android.app.Service
import app.logging.AppLogger

/**
 * What the connection service is waiting for when it cannot scan: true while the active car's box
 * info is not there yet, false when there is no box to look for.
 */
object WifiScanState {
    @Volatile
    var waitingForInfo: Boolean? = null

    @JvmStatic
    fun update(service: Service, waitingForInfo: Boolean) {
        AppLogger.logger.debug("$service waiting for box info: $waitingForInfo")
        this.waitingForInfo = waitingForInfo
    }
}
