/*
 * Wraps a device registration request as a zero-argument function, so a caller can invoke it later
 * to get the pending call.
 */
package app.car.lambdas

import app.car.model.EmptyResponse
import com.prirotor.app.entity.rest.DeviceBodyModel
import kotlinx.coroutines.Deferred
import retrofit2.Response

class RegisterDeviceAction constructor(
    val repository: RemoteRepository,
    val pushId: String?,
    val userPuk: String?
) : Function0<Deferred<Response<EmptyResponse>>> {
    /**
     * Each invoke builds a new body and calls registerDevice again. Platform is HuaweiPhone when
     * hmsUtils reports a Huawei phone and Android otherwise, and a null pushId or userPuk passes
     * through unchanged.
     */
    override fun invoke(): Deferred<Response<EmptyResponse>> {
        return repository.api.registerDevice(
            DeviceBodyModel(
                appVersion = repository.settingsProvider.getAppVersionName(),
                platform = if (repository.hmsUtils.isHuaweiPhone()) DeviceBodyModel.AppPlatform.HuaweiPhone else DeviceBodyModel.AppPlatform.Android,
                pushId = pushId,
                userPuk = userPuk
            )
        )
    }
}
