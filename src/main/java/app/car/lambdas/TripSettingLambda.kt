package app.car.lambdas

import com.prirotor.app.entity.rest.TripSettingBodyModel
import java.util.Date

internal class TripSettingLambda(
    private val repository: RemoteRepository,
    private val carId: Long,
    private val firstValue: String?,
    private val secondValue: String?,
    private val thirdValue: Long?,
    private val date: Date?
) : Function0<H6.J<V7.P_2<d6.c_2>>> {
    override fun invoke(): H6.J<V7.P_2<d6.c_2>> {
        // Values fill the body in constructor order. A null thirdValue is passed through
        // unchanged.
        return repository.melrorioApi.updateRideSetting(carId, TripSettingBodyModel(firstValue, secondValue, thirdValue, date))
    }
}
