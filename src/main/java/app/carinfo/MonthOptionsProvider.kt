/*
 * Builds the selectable months from January 2017 up to the current month, oldest first. Each is
 * labelled with its month name, first letter capitalised, and its year. The class is a Function0
 * with a shared INSTANCE.
 */
package app.carinfo

import app.format.monthNameFormat
import app.logging.AppLogger
import app.format.getAppLocale
import app.logbook.MonthItem
import java.util.Calendar

class MonthOptionsProvider : Function0<List<MonthItem>> {
    override fun invoke(): List<MonthItem> {
        val items = mutableListOf<MonthItem>()
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        // Pin the day so switching months never rolls over into the next month
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // The loop walks backwards from the current month. If currentMonth is 2, the current year
        // adds months 2, 1, 0 and every earlier year adds 11 down to 0. That gives 12 ×
        // (currentYear − 2017) + currentMonth + 1 items.
        for (year in currentYear downTo 2017) {
            val startMonth = if (year == currentYear) currentMonth else 11
            for (month in startMonth downTo 0) {
                // Only the month is changed and the calendar's year stays at the current year. The
                // label uses only the month name, and the loop's year is appended separately.
                calendar.set(Calendar.MONTH, month)
                val date = calendar.time

                val label = if (date != null) {
                    try {
                        val raw = (monthNameFormat.value as java.text.DateFormat).format(date)
                        if (raw.isNotEmpty()) {
                            val first = raw[0]
                            // A month name starting with a lowercase letter is titlecased with the
                            // app locale, e.g. "march" becomes "March".
                            val head = if (first.isLowerCase()) {
                                first.titlecase(getAppLocale())
                            } else {
                                first.toString()
                            }
                            head + raw.substring(1)
                        } else {
                            raw
                        }
                    } catch (_: Exception) {
                        AppLogger.error("Failed to format $date")
                        null
                    }
                } else {
                    null
                }

                items.add(MonthItem("$label $year", month, year))
            }
        }
        // Reversing turns the newest-first build order into oldest-first.
        return items.reversed()
    }

    companion object {
        val INSTANCE = MonthOptionsProvider()
    }
}
