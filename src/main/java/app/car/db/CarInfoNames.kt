package app.car.db

import android.content.Context
import androidx.databinding.ObservableField
import app.auth.AppSettings
import app.bluetooth.AppBridge
import app.car.model.GpsPoint
import java.util.Date

// The formatting and model members under the names the car info builder calls them by.

internal fun Date?.formatDate() = app.format.formatDate(this)

internal fun Date?.formatTime() = app.format.formatTime(this)

internal fun Double.formatCurrency() = app.format.formatCurrency(this)

internal fun Double.formatDecimal() = app.format.formatDecimal(this)

internal fun Double.formatDistance() = app.format.formatDistance(this)

internal fun Long.formatDistanceLong() = app.format.formatDistanceLong(this)

internal fun AppBridge.locale() = getLocale()

internal fun GpsPoint.latitude() = lat

internal fun GpsPoint.longitude() = lng

internal fun VehicleProfile.setCommandRows(rows: List<*>?) {
    commandRows = rows
}

internal fun VehicleProfile.getImageFile(context: Context, createIfMissing: Boolean) = getAvatarFile(context, createIfMissing)

/** The car's picture (its avatar) as the builder names it. */
internal val VehicleProfile.carImage get() = avatarUri

internal fun <T> ObservableField<T>.update(value: T?) = set(value)

internal fun AppSettings.activeCarId() = getActiveCarId()
