/*
 * Checks the month list the provider builds: its length, its first label and its last entry, all
 * against the current calendar.
 */
package app.carinfo

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Locale

/** J9: the log book's month picker offers every month from January 2017 up to this month. */
@RunWith(RobolectricTestRunner::class)
class MonthOptionsProviderTest {
    @Test
    fun monthsRunFromJanuary2017ToNow() {
        Locale.setDefault(Locale.ENGLISH)
        val items = MonthOptionsProvider.INSTANCE()
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so in a March seven years after 2017 the count is 7 × 12 +
        // 2 + 1 = 87.
        assertEquals((now.get(Calendar.YEAR) - 2017) * 12 + now.get(Calendar.MONTH) + 1, items.size)
        assertEquals("January 2017", items.first().label)
        assertEquals(now.get(Calendar.MONTH), items.last().month)
        assertEquals(now.get(Calendar.YEAR), items.last().year)
    }
}
