/*
 * Holds the List<CarProperty> type at runtime so Gson can deserialize such lists.
 */
package app.notifications

import com.google.gson.reflect.TypeToken
import app.car.model.CarProperty

class ListTypeToken : TypeToken<List<CarProperty>>()
