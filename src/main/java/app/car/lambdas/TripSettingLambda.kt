/*
 * Call that packs three optional trip-setting values and an optional date into one body and sends
 * it to the car's ride-setting endpoint; null values are passed on unchanged.
 */
package app.car.lambdas

import com.prirotor.app.entity.rest.TripSettingBodyModel
import java.util.Date
import kotlinx.coroutines.Deferred
import retrofit2.Response
import app.car.model.EmptyResponse

internal class TripSettingLambda(
    private val repository: RemoteRepository,
    private val carId: Long,
    private val firstValue: String?,
    private val secondValue: String?,
    private val thirdValue: Long?,
    private val date: Date?
) : Function0<Deferred<Response<EmptyResponse>>> {
    override fun invoke(): Deferred<Response<EmptyResponse>> {
        return repository.melrorioApi.updateRideSetting(carId, TripSettingBodyModel(firstValue, secondValue, thirdValue, date))
    }
}
