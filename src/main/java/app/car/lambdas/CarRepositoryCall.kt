/*
 * Runs one per-car lookup or update chosen by kind, against either the remote API or the local
 * DAOs, and returns the result untyped. Kinds 0 to 18 treat owner as a RemoteRepository and use
 * carId as the car. Any other kind treats owner as a MultiplexedConnection and runs one keep-alive
 * step. That step returns carId when the ping is sent, and -1 when the connection was failed for a
 * missing pong.
 */
package app.car.lambdas

import com.prirotor.app.entity.rest.SubscriptionBodyModel
import http.MultiplexedConnection
import java.io.IOException

@Suppress("UNCHECKED_CAST")
class CarRepositoryCall(
    val kind: Int,
    val carId: Long,
    val owner: Any,
) : () -> Any? {
    /**
     * A kind that does not match owner's actual type throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> (owner as RemoteRepository).api.getCarDetail(carId)
        1 -> (owner as RemoteRepository).database.getCarCapabilitiesDao().get(carId)
        2 -> (owner as RemoteRepository).api.getCapability(carId)
        3 -> (owner as RemoteRepository).database.getCarDetailDao().getById(carId)
        4 -> (owner as RemoteRepository).api.getCarDetail(carId)
        5 -> (owner as RemoteRepository).api.getReturnRequirements(carId)
        6 -> (owner as RemoteRepository).api.getTakeoverRequirements(carId)
        7 -> (owner as RemoteRepository).api.getRideSettings(carId)
        8 -> (owner as RemoteRepository).api.getFuelTypes(carId)
        9 -> (owner as RemoteRepository).api.getDamages(carId)
        10 -> (owner as RemoteRepository).api.getPlaces(carId, false)
        11 -> (owner as RemoteRepository).api.getDrivers(carId)
        12 -> (owner as RemoteRepository).api.getDamageLink(carId)
        13 -> (owner as RemoteRepository).api.deleteAvatar(carId)
        14 -> (owner as RemoteRepository).api.getGeneralCodelist(carId)
        15 -> (owner as RemoteRepository).api.getPrivateSetting(carId)
        16 -> (owner as RemoteRepository).database.getCarPropertiesDao().getByCarId(carId)
        17 -> {
            val api = (owner as RemoteRepository).api
            val model = SubscriptionBodyModel()
            api.updateSubscription(carId, model)
        }
        18 -> (owner as RemoteRepository).api.deleteTransportSetting(carId)
        else -> {
            // Keep-alive ping: fail the connection when the last ping got no pong, otherwise send the next one.
            val connection = owner as MultiplexedConnection
            // The check and the increment happen together under the connection's lock. For
            // example, pingsSent 3 and pongsReceived 3 makes pingsSent 4 and sends a ping; if
            // pongsReceived is still 3 on the next run, the connection fails.
            val missingPong = synchronized(connection) {
                if (connection.pongsReceived < connection.pingsSent) {
                    true
                } else {
                    connection.pingsSent = connection.pingsSent + 1L
                    false
                }
            }
            if (missingPong) {
                connection.fail(null)
                -1L
            } else {
                try {
                    // The write happens outside the lock, and a write error fails the connection,
                    // but carId is still returned.
                    connection.writer.ping(1, 0, false)
                } catch (e: IOException) {
                    connection.fail(e)
                }
                carId
            }
        }
    }
}
