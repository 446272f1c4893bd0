/*
 * Gson adapter that keeps a JSON value as text: reading stores the element's JSON text in a
 * RawJsonData, and writing emits raw as a JSON string, so {"a":1} is read as that text and written
 * back as a quoted string.
 */
package com.melrorio.common.util.data

import json.RawJsonData
import app.logging.AppLogger
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.IOException
import java.lang.reflect.Type

class RawJsonWrapperAdapter : JsonSerializer<RawJsonData>, JsonDeserializer<RawJsonData> {

    override fun serialize(src: RawJsonData?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        JsonPrimitive(src?.raw)

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): RawJsonData? =
        json?.let {
            try {
                RawJsonData(json.toString())
            } catch (e: Exception) {
                AppLogger.exception(e, "Couldn't get the raw value")
                // A failing constructor is logged, then also ends in the IOException.
                null
            }
        } ?: throw IOException("Failed to parse ParcelableJsonElement")
}
