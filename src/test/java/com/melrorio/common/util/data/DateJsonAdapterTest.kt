/*
 * Checks DateJsonAdapter as Gson's adapter for Date. A bare number reads as epoch seconds, and a
 * zone-less server timestamp text reads as the same instant. Writing gives timestamp text ending
 * in Z, and text that is no date throws JsonParseException.
 */
package com.melrorio.common.util.data

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateJsonAdapterTest {
    private val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateJsonAdapter()).create()

    @Test
    fun readsEpochSecondsAndServerTimestamps() {
        // The number counts seconds, so 1600000000 × 1000 gives the 1_600_000_000_000 ms Date.
        assertEquals(Date(1_600_000_000_000), gson.fromJson("1600000000", Date::class.java))
        assertEquals(Date(1_600_000_000_000), gson.fromJson("\"2020-09-13T12:26:40\"", Date::class.java))
        assertEquals("\"2020-09-13T12:26:40Z\"", gson.toJson(Date(1_600_000_000_000)))
    }

    @Test
    fun unknownDateTextFails() {
        assertThrows(JsonParseException::class.java) { gson.fromJson("\"soon\"", Date::class.java) }
    }
}
