package app.notifications

import reflect.TypeToken
import vehicle.CarProperty

/**
 * Another token for the same List<CarProperty> type, kept as its own class.
 */
class FeatureListTypeToken : TypeToken<List<CarProperty>>()
