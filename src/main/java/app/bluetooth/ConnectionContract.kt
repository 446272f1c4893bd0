package app.bluetooth

/** The connection service as the scanner sees it: it can be asked to scan again. */
interface ConnectionContract {
    fun startScanning()
}
