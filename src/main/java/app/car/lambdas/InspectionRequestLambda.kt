/*
 * Car API call that sends an inspection body for one car as either a return update or a takeover
 * update.
 */
package app.car.lambdas

import com.prirotor.app.entity.rest.InspectionBodyModel
import kotlinx.coroutines.Deferred
import retrofit2.Response
import app.car.model.EmptyResponse

internal class InspectionRequestLambda(
    private val repository: RemoteRepository,
    private val carId: Long,
    private val model: InspectionBodyModel,
    private val kind: Int
) : Function0<Deferred<Response<EmptyResponse>>> {
    override fun invoke(): Deferred<Response<EmptyResponse>> {
        // Only kind 0 selects the return update; any other value means takeover.
        return when (kind) {
            0 -> repository.melrorioApi.updateReturn(carId, model)
            else -> repository.melrorioApi.updateTakeover(carId, model)
        }
    }
}
