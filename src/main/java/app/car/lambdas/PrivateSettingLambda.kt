package app.car.lambdas

import com.prirotor.app.entity.car.PrivateSettingModel
import java.util.Date

internal class PrivateSettingLambda(
    private val repository: RemoteRepository,
    private val carId: Long,
    private val isPrivate: Boolean,
    private val date: Date?
) : Function0<H6.J<V7.P_2<d6.c_2>>> {
    override fun invoke(): H6.J<V7.P_2<d6.c_2>> {
        // The middle model field is always null; only the flag and the date come from the caller.
        return repository.melrorioApi.updatePrivateSetting(carId, PrivateSettingModel(isPrivate, null, date))
    }
}
