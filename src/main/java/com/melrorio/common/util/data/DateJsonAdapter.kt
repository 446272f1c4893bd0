package com.melrorio.common.util.data

import logging.AppLogger
import format.isoUtcFormat
import com.google.gson.m_2
import com.google.gson.n_2
import com.google.gson.r_2
import com.google.gson.s_2
import java.io.IOException
import java.util.Date

class DateJsonAdapter : s_2<Date>, m_2<Date> {

    /**
     * Tried in this order; the first format that parses wins.
     */
    private val formatsLazy = lazy { arrayOf(defaultDateFormat, isoDateFormat, localeDateFormat, apiGatewayDateFormat) }

    /**
     * A null date, or one that fails to format, is passed on as null.
     */
    override fun a(src: Date?): r_2 {
        return r_2(src?.let {
            try {
                isoUtcFormat.format(src)
            } catch (e: Exception) {
                AppLogger.error("Failed to format $src")
                null
            }
        })
    }

    // Accepts epoch seconds first, then each of the known string formats in turn
    override fun b(json: n_2?): Date =
        json?.let {
            try {
                // e() is read as seconds and scaled to milliseconds, e.g. 1600000000 becomes
                // 1600000000000.
                Date(it.e() * 1000)
            } catch (ignored: Exception) {
                null
            }
        } ?: json?.let {
            try {
                it.h()?.let { date ->
                    formatsLazy.value.forEach { format ->
                        try {
                            return@let format.parse(date)
                        } catch (ignored: Exception) {
                        }
                    }
                    // No format matched, so this falls through to the IOException.
                    null
                }
            } catch (ignored: Exception) {
                null
            }
        } ?: throw IOException("Failed to parse Date")
}
