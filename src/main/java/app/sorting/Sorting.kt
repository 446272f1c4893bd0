package app.sorting

import app.car.db.CarView
import com.prirotor.app.entity.car.CarModel

/** Cars in the order the app lists them: by name. */
fun List<CarModel>.sortedCarsForDisplay(): List<CarModel> = sortedBy { it.singleLineName?.lowercase() }

/** Car rows in the order the app lists them: the active car, then favourites, then by name. */
fun List<CarView>.sortedItemsForDisplay(): List<CarView> =
    sortedWith(compareBy<CarView>({ !it.active }, { !it.favorite }, { it.singleLineName?.toString()?.lowercase() }))
