/*
 * Call that sends a car's private flag and an optional date to the private-setting endpoint,
 * leaving the model's middle field null.
 */
package app.car.lambdas

import com.prirotor.app.entity.car.PrivateSettingModel
import java.util.Date
import kotlinx.coroutines.Deferred
import retrofit2.Response
import app.car.model.EmptyResponse

internal class PrivateSettingLambda(
    private val repository: RemoteRepository,
    private val carId: Long,
    private val isPrivate: Boolean,
    private val date: Date?
) : Function0<Deferred<Response<EmptyResponse>>> {
    override fun invoke(): Deferred<Response<EmptyResponse>> {
        return repository.melrorioApi.updatePrivateSetting(carId, PrivateSettingModel(isPrivate, null, date))
    }
}
