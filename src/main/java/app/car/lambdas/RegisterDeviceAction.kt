package app.car.lambdas

import H6.J
import V7.P_2
import com.prirotor.app.entity.rest.DeviceBodyModel
import d6.c_2

/**
 * A no-arg function, so each invoke builds a fresh request.
 */
class RegisterDeviceAction constructor(
    val repository: ApiRepository,
    val deviceId: String,
    val pushToken: String
) : Function0<J<P_2<c_2>>> {
    override fun invoke(): J<P_2<c_2>> {
        return repository.api.registerDevice(
            DeviceBodyModel(
                installationId = repository.settingsProvider.getUuid(),
                appPlatform = if (repository.hmsUtils.isHuaweiPhone()) DeviceBodyModel.AppPlatform.HuaweiPhone else DeviceBodyModel.AppPlatform.Android,
                deviceId = deviceId,
                pushToken = pushToken
            )
        )
    }
}
