/*
 * Writes a value to the local database through the DAO that kind selects, casting it to that DAO's
 * model type first.
 */
package app.car.lambdas

import app.car.capabilities.CarCapabilities
import com.prirotor.app.entity.car.CarModel
import com.prirotor.app.entity.car.CarDetailModel
import com.prirotor.app.entity.car.CarPropertiesModel

@Suppress("UNCHECKED_CAST")
class CacheWriteCall(
    val owner: RemoteRepository,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // A null value is ignored in every branch, so nothing is written or deleted.
                if (value != null) {
                    owner.database.getCarCapabilitiesDao().insert(value as CarCapabilities)
                }
            }

            1 -> {
                if (value != null) {
                    owner.database.getCarDetailDao().insert(value as CarDetailModel)
                }
            }

            2 -> {
                if (value != null) {
                    val cars = value as List<CarModel>
                    // Old rows are removed before the new list goes in, so an empty list clears
                    // the car table.
                    owner.database.getCarDao().deleteAll()
                    owner.database.getCarDao().insertAll(cars)
                }
            }

            else -> {
                // Kinds 3 and above, and negatives, write car properties.
                if (value != null) {
                    owner.database.getCarPropertiesDao().insert(value as CarPropertiesModel)
                }
            }
        }
    }
}
