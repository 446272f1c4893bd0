package com.melrorio.common.util.data

import json.RawJsonData
import logging.AppLogger
import com.google.gson.m_2
import com.google.gson.n_2
import com.google.gson.r_2
import com.google.gson.s_2
import java.io.IOException

class `RawJsonWrapper$Adapter` : s_2<RawJsonData>, m_2<RawJsonData> {

    override fun a(src: RawJsonData?): r_2 =
        r_2(src?.raw)

    /**
     * Null input, or a failure building the wrapper, ends in an IOException rather than a null
     * result.
     */
    override fun b(json: n_2?): RawJsonData? =
        json?.let {
            try {
                RawJsonData(json.toString())
            } catch (e: Exception) {
                AppLogger.exception(e, "Couldn't get the raw value")
                null
            }
        } ?: throw IOException("Failed to parse ParcelableJsonElement")
}
