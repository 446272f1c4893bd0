package support

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult

/** A scanned key box is the one sought when it advertises that name (its public id). */
object ScanMatcher {
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun matches(result: ScanResult, name: String?): Boolean =
        name != null && (result.scanRecord?.deviceName == name || result.device?.name == name)
}
