package app.ui.cars

import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/** A Koin component: reaches the app's running Koin container. [kind] tells its users apart. */
class AppSession(val kind: Int) {
    fun getContainer(): Koin = GlobalContext.get()

    companion object {
        /** The JSON writer of Room's columns (CarInsertAdapter): Converters.h = Converters.json. */
        @JvmStatic
        fun serializer(): app.data.Converters = app.data.Converters()
    }
}
