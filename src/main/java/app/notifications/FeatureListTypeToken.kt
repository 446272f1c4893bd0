/*
 * Gives Gson the full List<CarProperty> type, which erasure would otherwise lose.
 */
package app.notifications

import com.google.gson.reflect.TypeToken
import app.car.model.CarProperty

class FeatureListTypeToken : TypeToken<List<CarProperty>>()
