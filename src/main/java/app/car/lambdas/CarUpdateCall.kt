/*
 * Sends one car update chosen by kind, casting the generic payload to the body type that call
 * needs.
 */
package app.car.lambdas

import com.prirotor.app.entity.car.TransportSettingModel
import com.prirotor.app.entity.rest.CarEditBodyModel
import java.io.Serializable
import java.util.Date

@Suppress("UNCHECKED_CAST")
class CarUpdateCall<Body : Serializable>(
    val owner: RemoteRepository,
    val carId: Long,
    val payload: Body,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> owner.api.updateCar(carId, payload as CarEditBodyModel)
        else -> {
            val api = owner.api
            // Any kind but 0 needs a Date payload; any other type throws ClassCastException.
            val model = TransportSettingModel(payload as Date)
            api.updateTransportSetting(carId, model)
        }
    }
}
