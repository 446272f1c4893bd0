/*
 * Formats dates, distances, numbers and prices for display, strips accents and punctuation from
 * text, and parses numbers typed by users. Each top-level Lazy wraps one FormatterFactory
 * instance, so its formatter or pattern is built on first use and then shared by every caller. The
 * format functions cast the lazy value to the type the factory builds, catch any exception, log it
 * through AppLogger and return null instead of throwing. formatDateTime composes
 * formatWeekdayShort, formatDate and formatTime into one string.
 */
package app.format

import app.logging.AppLogger
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.Normalizer
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

/**
 * These use Kotlin's default synchronized lazy, so each factory runs at most once per property,
 * even if two threads read it first at the same time.
 */
val yearFormat: Lazy<Any?> = kotlin.lazy(FormatterFactory.yearFormat)

val weekdayShortFormat: Lazy<Any?> = kotlin.lazy(FormatterFactory.weekdayShortFormat)

val weekdayDateFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.weekdayDateFormat)

val twoDecimalFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.twoDecimalFormat)

val shortDateFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.shortDateFormat)

val nonAlphanumericPattern: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.nonAlphanumericPattern)

val numberFormatOneDigit: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.numberFormatOneDigit)

val monthYearFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.monthYearFormat)

val mediumDateFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.mediumDateFormat)

val logTimestampFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.logTimestampFormat)

val isoUtcFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.isoUtcFormat)

val isoDateFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.isoDateFormat)

val integerFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.integerFormat)

val httpDateFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.httpDateFormat)

val hourMinuteFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.hourMinuteFormat)

val diacriticsPattern: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.diacriticsPattern)

val dayOfMonthFormat: Lazy<Any?> = kotlin.lazy(FormatterFactory.dayOfMonthFormat)

val decimalNumberFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.decimalNumberFormat)

val currencyNumberFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.currencyNumberFormat)

val currencyLocales: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.currencyLocales)

val currencyFormats: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.currencyFormats)

val minuteFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.minuteFormat)

val monthNameFormat: Lazy<Any?> = kotlin.lazy(app.format.FormatterFactory.monthNameFormat)

/**
 * A null result means either a null input or a failure that was logged.
 */
fun formatDate(date: Date?): String? {
    if (date == null) return null
    try {
        return (mediumDateFormat.value as DateFormat).format(date)
    } catch (e: Exception) {
        AppLogger.e("Failed to format $date")
        return null
    }
}

/**
 * There is no null check up front. A null date reaches sdf.format inside the try, and any
 * exception is logged and turned into null.
 */
fun formatWeekdayDate(date: Date?): String? {
    try {
        val sdf = weekdayDateFormat.value as SimpleDateFormat
        val formatted = sdf.format(date)
        // Only the first character is titlecased, using the app locale, for locales that print
        // weekday names in lowercase. The rest is kept as formatted.
        val result = if (formatted.isNotEmpty() && formatted[0].isLowerCase()) {
            val locale = getAppLocale()
            formatted[0].titlecase(locale) + formatted.substring(1)
        } else {
            formatted
        }
        return result

    } catch (e: Exception) {
        AppLogger.e("Failed to format $date")
        return null
    }
}

fun formatWeekdayShort(date: Date?): String? {
    if (date == null) return null
    try {
        val sdf = weekdayShortFormat.value as SimpleDateFormat
        val formatted = sdf.format(date)
        // Applies the same capitalisation rule as formatWeekdayDate to the abbreviated weekday
        // from pattern EE.
        val result = if (formatted.isNotEmpty() && formatted[0].isLowerCase()) {
            val locale = getAppLocale()
            formatted[0].titlecase(locale) + formatted.substring(1)
        } else {
            formatted
        }
        return result

    } catch (e: Exception) {
        AppLogger.e("Failed to format $date")
        return null
    }
}

fun formatDistance(distance: Double): String? {
    try {
        // Values below 1.0, including zero and negatives, collapse to "< 1 km". Otherwise the
        // integer format drops the fraction, so 12.6 becomes "13 km".
        val formatted = if (distance < 1.0) {
            "< 1 ${"km".trim()}".trim()
        } else {
            ((integerFormat.value as NumberFormat).format(distance) + " " + "km".trim()).trim()
        }
        return formatted

    } catch (e: Exception) {
        AppLogger.e("Failed to format $distance")
        return null
    }
}

fun formatDistanceLong(distance: Long): String? {
    try {
        // There is no small-value threshold here: 0 formats as "0 km" and 1500 as "1,500 km" in an
        // English locale.
        val formatted = ((integerFormat.value as NumberFormat).format(distance) + " " + "km".trim()).trim()
        return formatted

    } catch (e: Exception) {
        AppLogger.e("Failed to format $distance")
        return null
    }
}

fun formatDecimal(value: Double?): String? {
    if (value == null) return null
    // The value passes through roundTo(1) first, and the log message shows that result, not the
    // raw input.
    val finalValue = value.roundTo(1)

    try {
        // decimalNumberFormat always prints one fraction digit, so 4 formats as 4.0, whereas
        // formatNumber prints 4.
        val formatter = decimalNumberFormat.value as DecimalFormat

        val formatted = formatter.format(finalValue)
        return formatted

    } catch (e: Exception) {
        AppLogger.e("Failed to format $finalValue")
        return null
    }
}

fun formatNumber(value: Double?): String? {
    if (value == null) return null
    val finalValue = value.roundTo(1)

    try {
        val formatter = numberFormatOneDigit.value as NumberFormat

        val formatted = formatter.format(finalValue)
        return formatted

    } catch (e: Exception) {
        AppLogger.e("Failed to format $finalValue")
        return null
    }
}

fun formatDateTime(date: Date?): String? {
    if (date == null) return null
    try {
        // Joins the abbreviated weekday, the medium date and the H:mm time with single spaces.
        // Each part catches and logs its own failure.
        val formatted = (formatWeekdayShort(date) + " " + formatDate(date) + " " + formatTime(date))
        return formatted

    } catch (e: Exception) {
        AppLogger.e("Failed to format $date")
        return null
    }
}

fun formatTime(date: Date?): String? {
    if (date == null) return null
    try {
        return (hourMinuteFormat.value as SimpleDateFormat).format(date)
    } catch (e: Exception) {
        AppLogger.e("Failed to format $date")
        return null
    }
}

fun formatCurrency(price: Double): String? {
    // Rounded by roundTo(2) and then printed with the plain number format, so the result has no
    // currency symbol or code.
    val finalPrice = price.roundTo(2)

    try {
        val formatter = currencyNumberFormat.value as NumberFormat

        val formatted = formatter.format(finalPrice)
        return formatted

    } catch (e: Exception) {
        AppLogger.e("Failed to format $finalPrice")
        return null
    }
}

/**
 * Both dates are read through Calendar.getInstance, which uses the default time zone. They count
 * as the same day only when both year and day-of-year match.
 */
fun Date.isSameDay(other: Date): Boolean {
    val cal1 = Calendar.getInstance().apply { time = this@isSameDay }
    val day1 = cal1.get(Calendar.DAY_OF_YEAR)

    val cal2 = Calendar.getInstance().apply { time = other }
    val day2 = cal2.get(Calendar.DAY_OF_YEAR)

    val year1 = Calendar.getInstance().apply { time = this@isSameDay }.get(Calendar.YEAR)
    val year2 = Calendar.getInstance().apply { time = other }.get(Calendar.YEAR)
    // The same day-of-year in different years fails on the year check, and consecutive days fail
    // on day-of-year.
    return year1 == year2 && day1 == day2
}

fun removeDiacritics(input: String?): String? {
    // Null and blank input, including whitespace-only strings, are returned unchanged.
    if (input == null || input.isBlank()) return input
    val pattern = diacriticsPattern.value as Pattern
    // NFD splits a letter like é into e plus a combining accent, which the pattern then deletes,
    // so "café" becomes "cafe".
    val normalized = Normalizer.normalize(input, Normalizer.Form.NFD)

    val result = pattern.matcher(normalized).replaceAll("")
    return result

}

fun removeNonAlphanumeric(input: String?): String? {
    if (input == null || input.isEmpty()) return input
    // Deletes every run outside ASCII letters and digits, so "a-b c" becomes "abc". An é is
    // removed entirely here, whereas removeDiacritics would reduce it to e.
    return (nonAlphanumericPattern.value as Pattern).matcher(input).replaceAll("")
}

fun String.parseDouble(): Double? {
    try {
        toDoubleOrNull()?.let { return it }
    } catch (e: Exception) {
        AppLogger.e("Failed to parse $this as double")
        return null
    }
    // Fall back to the number format of the app locale
    try {
        val locale = getAppLocale()
        val format = NumberFormat.getInstance(locale)
        // parse reads from the start and stops at the first character it cannot use, so "12abc"
        // gives 12.0 and "3,5" gives 3.5 in a comma-decimal locale. Input with no leading number
        // throws ParseException, which is logged.
        val result = format.parse(this)?.toDouble()
        if (result != null) {
            return result
        }
    } catch (e: Exception) {
        AppLogger.e("Failed to parse $this as double")
    }

    return null
}

fun joinWithComma(list: Collection<Any>?): String? {
    // A null or empty collection yields null, not an empty string.
    if (list.isNullOrEmpty()) return null
    val sb = StringBuilder()
    for (item in list) {
        // Each item's toString is passed to appendDelimited with "," as the delimiter.
        sb.appendDelimited(item.toString(), ",")
    }
    return sb.toString()
}
