package app.carlist

import app.car.db.CarView
import cars.CarsViewModel

/**
 * Runs once the car selector let go of the previous car: [kind] 1 goes on to the defects, 2 makes
 * the car active, 3 returns it, any other value selects it.
 */
class CarSelectionCallback(private val handler: CarsViewModel, private val car: CarView, private val kind: Int) : () -> Unit {
    override fun invoke() = when (kind) {
        1 -> handler.perform(car, handler.defectsAction)
        2 -> handler.perform(car, handler.activateAction)
        3 -> handler.perform(car, handler.returnAction)
        else -> handler.select(car, null)
    }
}
