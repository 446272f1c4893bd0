package cars

import android.os.Parcelable
import com.prirotor.app.entity.car.CarModel
import kotlinx.parcelize.Parcelize

/** UI state of the cars list kept across re-creation: the loaded cars, the search text and whether search is open. */
@Parcelize
class CarsSavedState(val cars: List<CarModel>?, val searchText: String?, val searchVisible: Boolean) : Parcelable
