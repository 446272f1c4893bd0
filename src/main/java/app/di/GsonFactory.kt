/*
 * Supplies a Gson builder function for the dependency container. It ignores the scope and
 * parameters it receives, registers adapters for Date, RawJsonData and ReservationModel.State, and
 * returns a lenient instance.
 */
package app.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.prirotor.app.entity.reservation.ReservationModel
import com.melrorio.common.util.data.DateJsonAdapter
import com.melrorio.common.util.data.RawJsonWrapperAdapter
import json.RawJsonData
import java.util.Date
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the Gson instance with the app's type adapters.
 */
object GsonFactory : (Scope, ParametersHolder) -> Gson {
    override fun invoke(scope: Scope, params: ParametersHolder): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(Date::class.java, DateJsonAdapter())
        builder.registerTypeAdapter(RawJsonData::class.java, RawJsonWrapperAdapter())
        builder.registerTypeAdapter(ReservationModel.State::class.java, ReservationModel.State.Adapter())
        // Lenient mode lets parsing accept loosely formed JSON that Gson's strict mode would
        // reject.
        builder.setLenient()
        return builder.create()
    }
}
