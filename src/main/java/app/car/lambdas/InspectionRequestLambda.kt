package app.car.lambdas

import com.prirotor.app.entity.rest.InspectionBodyModel

internal class InspectionRequestLambda(
    private val repository: RemoteRepository,
    private val carId: Long,
    private val model: InspectionBodyModel,
    private val kind: Int
) : Function0<H6.J<V7.P_2<d6.c_2>>> {
    override fun invoke(): H6.J<V7.P_2<d6.c_2>> {
        // Kind 0 sends the body as a return update; every other kind sends it as a takeover
        // update.
        return when (kind) {
            0 -> repository.melrorioApi.updateReturn(carId, model)
            else -> repository.melrorioApi.updateTakeover(carId, model)
        }
    }
}
