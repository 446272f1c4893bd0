/*
 * Builds formatters and regex patterns on demand. Each of the 23 companion instances carries a
 * fixed index, and invoking one runs the matching branch of invoke and returns a newly built
 * object. Because the class is a () -> Any? function, the instances can be handed straight to
 * kotlin.lazy in TextFormattingKt, which caches the first result. Callers get Any and must cast it
 * to the concrete type the branch builds: DateFormat, NumberFormat, DecimalFormat, Pattern or
 * TreeMap. Most branches read getAppLocale when the object is built, so a cached formatter keeps
 * the locale that was in effect on first use.
 */
package app.format

import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import java.util.regex.Pattern

/**
 * The private constructor means only the companion instances exist. Index selects a branch of
 * invoke, and any index without its own branch falls to else, which builds the year format.
 */
class FormatterFactory private constructor(private val index: Int) : () -> Any? {

    /**
     * Each index from 0 to 22 is used exactly once. For example, index 11 yields the UTC ISO
     * timestamp format.
     */
    companion object {
        val integerFormat = FormatterFactory(0)
        val currencyFormats = FormatterFactory(1)
        val currencyLocales = FormatterFactory(2)
        val shortDateFormat = FormatterFactory(3)
        val weekdayDateFormat = FormatterFactory(4)
        val dayOfMonthFormat = FormatterFactory(5)
        val weekdayShortFormat = FormatterFactory(6)
        val diacriticsPattern = FormatterFactory(7)
        val minuteFormat = FormatterFactory(8)
        val httpDateFormat = FormatterFactory(9)
        val isoDateFormat = FormatterFactory(10)
        val isoUtcFormat = FormatterFactory(11)
        val logTimestampFormat = FormatterFactory(12)
        val mediumDateFormat = FormatterFactory(13)
        val monthYearFormat = FormatterFactory(14)
        val monthNameFormat = FormatterFactory(15)
        val numberFormatOneDigit = FormatterFactory(16)
        val decimalNumberFormat = FormatterFactory(17)
        val hourMinuteFormat = FormatterFactory(18)
        val nonAlphanumericPattern = FormatterFactory(19)
        val twoDecimalFormat = FormatterFactory(20)
        val currencyNumberFormat = FormatterFactory(21)
        val yearFormat = FormatterFactory(22)
    }

    /**
     * Every call builds a new object and nothing is cached here, so reuse depends on the caller,
     * such as the lazy wrappers.
     */
    override operator fun invoke(): Any {
        return when (index) {
            0 -> {
                val locale = getAppLocale()
                (NumberFormat.getNumberInstance(locale)
                    ?: DecimalFormat("#,###")).apply {
                    // No fraction digits, so the fraction is rounded away: 12345.6 formats as
                    // 12,346 in an English locale.
                    maximumFractionDigits = 0
                }
            }

            1 -> {
                // Keyed by currency code and sorted by it. When several locales share a code, the
                // locale visited last in getAvailableLocales overwrites the earlier ones.
                val map = TreeMap<String, NumberFormat>()
                for (loc in Locale.getAvailableLocales()) {
                    // Currency.getInstance throws for locales without a supported country, such as
                    // a bare language locale, and the catch skips those.
                    try {
                        val currencyCode = Currency.getInstance(loc).currencyCode
                        val format = NumberFormat.getCurrencyInstance(loc)
                        map[currencyCode] = format
                    } catch (e: Exception) {
                        // ignore
                    }
                }
                map
            }

            2 -> {
                // Walks the locales the same way as index 1 but maps each currency code to the
                // locale itself, and the last locale seen wins for a shared code.
                val map = TreeMap<String, Locale>()
                for (loc in Locale.getAvailableLocales()) {
                    try {
                        val currencyCode = Currency.getInstance(loc).currencyCode
                        map[currencyCode] = loc
                    } catch (e: Exception) {
                        // ignore
                    }
                }
                map
            }

            3 -> {
                val locale = getAppLocale()
                SimpleDateFormat("dd.MM.yyyy", locale)
            }

            4 -> {
                val locale = getAppLocale()
                SimpleDateFormat("EEE d.M.yyyy", locale)
            }

            5 -> {
                val locale = getAppLocale()
                // Pattern d prints the day of the month without padding, so the fifth prints as 5,
                // not 05.
                SimpleDateFormat("d", locale)
            }

            6 -> {
                val locale = getAppLocale()
                SimpleDateFormat("EE", locale)
            }

            7 -> {
                // Matches runs of combining marks, which after NFD normalisation are the accents
                // split off their base letters.
                Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
            }

            8 -> {
                val locale = getAppLocale()
                // Pattern m is minute of hour, not month, so 9:07 formats as 7.
                SimpleDateFormat("m", locale)
            }

            9 -> {
                // Fixed to Locale.US so weekday and month names stay English whatever the app
                // locale is. No time zone is set, so z prints the default zone.
                SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
            }

            10 -> {
                val locale = getAppLocale()
                SimpleDateFormat("yyyy-MM-dd", locale)
            }

            11 -> {
                val locale = getAppLocale()
                // The Z is a quoted literal, not an offset. The zone is therefore set to UTC so
                // the printed time matches that suffix.
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", locale).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
            }

            12 -> {
                val locale = getAppLocale()
                SimpleDateFormat("MM-dd HH:mm:ss.SSS", locale)
            }

            13 -> {
                val locale = getAppLocale()
                // Medium date style of the app locale, with dd.MM.yyyy as the elvis alternative.
                DateFormat.getDateInstance(DateFormat.MEDIUM, locale) ?: SimpleDateFormat(
                    "dd.MM.yyyy",
                    getAppLocale()
                )
            }

            14 -> {
                val locale = getAppLocale()
                SimpleDateFormat("MM/yyyy", locale)
            }

            15 -> {
                val locale = getAppLocale()
                // LLLL is the stand-alone full month name, the form used when a month is shown
                // without a day.
                SimpleDateFormat("LLLL", locale)
            }

            16 -> {
                val locale = getAppLocale()
                (NumberFormat.getNumberInstance(locale)
                    ?: DecimalFormat("#,#;- #,#")).apply {
                    // At most one fraction digit, with trailing zeros dropped: 2.0 formats as 2
                    // and 1234.56 as 1,234.6 in an English locale.
                    maximumFractionDigits = 1
                }
            }

            17 -> {
                val locale = getAppLocale()
                (NumberFormat.getNumberInstance(locale) as DecimalFormat).apply {
                    // The fixed pattern always prints exactly one fraction digit and a "- " prefix
                    // for negatives, while keeping the locale's separator symbols: 3 gives 3.0 and
                    // -2.5 gives - 2.5.
                    applyPattern("#,##0.0;- #,##0.0")
                }
            }

            18 -> {
                val locale = getAppLocale()
                // H is the hour 0 to 23 without padding and minutes are padded, giving 9:05 or
                // 14:30.
                SimpleDateFormat("H:mm", locale)
            }

            19 -> {
                // Matches runs of anything outside ASCII letters and digits, so spaces and
                // accented letters match too.
                Pattern.compile("[^A-Za-z0-9]+")
            }

            20 -> {
                val locale = getAppLocale()
                (NumberFormat.getNumberInstance(locale)
                    ?: DecimalFormat("#,##;- #,##")).apply {
                    // Up to two fraction digits: 3.456 formats as 3.46 and 3.5 as 3.5.
                    maximumFractionDigits = 2
                }
            }

            21 -> {
                val locale = getAppLocale()
                (NumberFormat.getNumberInstance(locale)
                    ?: DecimalFormat("#,##0.00;- #,##0.00"))
            }

            else -> {
                val locale = getAppLocale()
                SimpleDateFormat("yyyy", locale)
            }
        }
    }
}
