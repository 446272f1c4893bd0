package app.format

import java.util.Locale

/** The locale the app formats dates, numbers and texts in: the device's current one. */
fun getAppLocale(): Locale = Locale.getDefault()
