package app.format

import java.util.Locale

/** The locale the app formats dates, numbers and texts in: the device's current one. */
fun getAppLocale(): Locale = Locale.getDefault()

/** A temperature or other measured value as shown on the dashboard: one decimal at most. */
fun Double.toCustomString(): String = formatDecimal(this) ?: toString()
