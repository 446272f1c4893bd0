package app.notifications

import reflect.TypeToken
import vehicle.CarProperty

/**
 * Keeps List<CarProperty> as a runtime type despite generic erasure.
 */
class ListTypeToken : TypeToken<List<CarProperty>>()
