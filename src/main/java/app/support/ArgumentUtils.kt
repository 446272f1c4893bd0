/*
 * Argument checks that throw when they fail, plus a decoder that unpacks eight two-bit states from
 * one Long.
 */
package app.support

import android.util.TypedValue

import app.io.StorageUtils.extractTwoBits

import org.xmlpull.v1.XmlPullParserException

import androidx.navigation.NavType

import state.StateSet8
import app.state.TriState

fun checkCondition(
    message: String?,
    condition: Boolean,
) {
    if (!condition) {
        // message may be null, which gives an exception with no message.
        throw IllegalArgumentException(message)
    }
}

fun checkNonNegative(value: Int) {
    // Zero passes; only negative values throw.
    if (value < 0) {
        throw IllegalArgumentException()
    }
}

@Throws(XmlPullParserException::class)
fun checkNavType(
    value: TypedValue,
    navType: NavType<*>?,
    expectedNavType: NavType<Any>,
    argType: String?,
    foundType: String,
): NavType<Any> =
    if (navType == null || navType === expectedNavType) {
        expectedNavType
    } else {
        throw XmlPullParserException("Type is $argType but found $foundType: ${value.data}")
    }

fun requireNotNull(
    value: Any?,
    message: String?,
) {
    if (value == null) {
        throw NullPointerException(message)
    }
}

// Each of the eight states is packed into two bits of data0.
fun decodeStateSet(data0: Long): StateSet8 {
    // Offsets step by two from 0 to 14, so the eight two-bit fields do not overlap and the first
    // state comes from offset 0.
    val mapper = TriState.Companion
    return StateSet8(
        mapper.fromValue(extractTwoBits(0, data0).toInt()),
        mapper.fromValue(extractTwoBits(2, data0).toInt()),
        mapper.fromValue(extractTwoBits(4, data0).toInt()),
        mapper.fromValue(extractTwoBits(6, data0).toInt()),
        mapper.fromValue(extractTwoBits(8, data0).toInt()),
        mapper.fromValue(extractTwoBits(10, data0).toInt()),
        mapper.fromValue(extractTwoBits(12, data0).toInt()),
        mapper.fromValue(extractTwoBits(14, data0).toInt()),
    )
}
