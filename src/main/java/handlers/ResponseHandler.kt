package handlers

import app.bluetooth.UartBleManager
import app.logging.AppLogger
import app.vehicle.VehicleField

/**
 * Handles a decrypted message from the key box. Kind 5: a value report, 0xC0 followed by
 * (parameter id, length, big-endian value) entries, stored as the connected car's live values.
 */
internal class ResponseHandler(private val kind: Int, private val message: Any?, private val manager: UartBleManager) :
    (ByteArray?) -> Unit {
    override fun invoke(data: ByteArray?) {
        if (data == null || data.isEmpty() || data[0] != 0xC0.toByte()) return
        val carId = manager.connectedDeviceId.get() ?: return
        val update = LinkedHashMap<VehicleField, Long?>()
        var i = 1
        while (i + 1 < data.size && data[i] != 0.toByte()) {
            val field = VehicleField.find<VehicleField>(data[i].toInt() and 0xFF) ?: VehicleField.UNKNOWN
            val length = data[i + 1].toInt() and 0xFF
            if (i + 2 + length > data.size) break
            var value = 0L
            for (k in 0 until length) value = (value shl 8) or (data[i + 2 + k].toLong() and 0xFF)
            if (field.signed && length in 1..7 && value >= (1L shl (8 * length - 1))) value -= 1L shl (8 * length)
            update[field] = value
            i += 2 + length
        }
        AppLogger.logger.debug("Live values of $carId: $update")
        manager.realtimeDataProvider.updateValues(carId, update)
    }
}
