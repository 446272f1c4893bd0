/*
 * Converts java.util.Date to and from JSON for Gson. Writing always uses isoUtcFormat; reading
 * tries epoch seconds first, then the formats in formatsLazy in order, and throws IOException when
 * nothing fits. The formats are shared, lazily built instances, so every use clones one first,
 * since a SimpleDateFormat keeps mutable state while it works.
 */
package com.melrorio.common.util.data

import app.format.isoDateFormat
import app.format.isoUtcFormat
import app.logging.AppLogger
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.IOException
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The server's own timestamp, in UTC. */
internal val defaultDateFormat: Lazy<Any?> = lazy {
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}

/** A date as the app shows it. */
internal val localeDateFormat: Lazy<Any?> = lazy { SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()) }

/** The HTTP date an API gateway puts in its answers. */
internal val apiGatewayDateFormat: Lazy<Any?> = lazy { SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US) }

class DateJsonAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * The order decides ties: a string goes to each format in turn, and the first that parses
     * without throwing wins.
     */
    private val formatsLazy = lazy { arrayOf(defaultDateFormat, isoDateFormat, localeDateFormat, apiGatewayDateFormat) }

    override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // A null date, or one whose formatting throws (the failure is logged), becomes JsonNull
        // instead of failing the write.
        return src?.let {
            try {
                ((isoUtcFormat.value as DateFormat).clone() as DateFormat).format(src)
            } catch (e: Exception) {
                AppLogger.error("Failed to format $src")
                null
            }
        }?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE
    }

    // Accepts epoch seconds first, then each of the known string formats in turn
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date =
        json?.let {
            // Gson's asLong also parses numeric strings, so "1600000000" counts as seconds too; a
            // non-numeric string or JsonNull throws here, and the null moves on to the string
            // formats.
            try {
                // The number is read as seconds and scaled to milliseconds, e.g. 1600000000 becomes
                // 1600000000000.
                Date(it.asLong * 1000)
            } catch (ignored: Exception) {
                null
            }
        } ?: json?.let {
            try {
                // For JsonNull, asString throws; the outer catch turns that into null, which ends
                // in the IOException.
                it.asString?.let { date ->
                    formatsLazy.value.forEach { format ->
                        try {
                            // return@let hands the first parsed Date straight out of the date
                            // lambda.
                            return@let ((format.value as DateFormat).clone() as DateFormat).parse(date)
                        } catch (ignored: Exception) {
                        }
                    }
                    null
                }
            } catch (ignored: Exception) {
                null
            }
        } ?: throw IOException("Failed to parse Date")
}
