/*
 * Gathers static helpers: loading a class by name without throwing, tagging a view with its
 * back-press dispatcher owner, reaching hidden fields of android.location.Location through
 * reflection, and turning a hex string into bytes. Each reflective getter looks its field up on
 * first use. It caches the Field, or the field's int value, in a public static slot, and later
 * calls return the cached value without reflection.
 */
package app.util

import android.location.Location
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedDispatcherOwner
import app.logging.AppLogger
import com.prirotor.app.R
import java.io.UnsupportedEncodingException
import java.lang.reflect.Field
import java.util.Locale

object LocationReflectionUtils {
	@JvmField
	var fieldsMaskField: Field? = null
	@JvmField
	var speedAccuracyMask: Int? = null
	@JvmField
	var bearingAccuracyMask: Int? = null
	@JvmField
	var verticalAccuracyMask: Int? = null

	@JvmStatic
	fun classForName(className: String): Class<*>? {
		// Returns null after logging when the class cannot be found, so callers must check the
		// result.
		return try {
			Class.forName(className)
		} catch (e: ClassNotFoundException) {
			AppLogger.log("ReflectionUtils", "className not found:$className")
			null
		}
	}

	@JvmStatic
	fun setOnBackPressedDispatcherOwner(view: View, onBackPressedDispatcherOwner: OnBackPressedDispatcherOwner) {
		view.setTag(R.id.tag_on_back_pressed_dispatcher_owner, onBackPressedDispatcherOwner)
	}

	@JvmStatic
	fun getFieldsMaskField(): Field? {
		if (fieldsMaskField == null) {
			// If Location has no such field, getDeclaredField throws NoSuchFieldException and
			// nothing is cached.
			fieldsMaskField = Location::class.java.getDeclaredField("mFieldsMask").apply { isAccessible = true }
		}
		return fieldsMaskField
	}

	@JvmStatic
	fun getBearingAccuracyMask(): Int {
		if (bearingAccuracyMask == null) {
			val declaredField = Location::class.java.getDeclaredField("HAS_BEARING_ACCURACY_MASK").apply { isAccessible = true }
			// The mask is a static field, so it is read with a null receiver.
			bearingAccuracyMask = declaredField.getInt(null)
		}
		return bearingAccuracyMask!!
	}

	@JvmStatic
	fun getSpeedAccuracyMask(): Int {
		if (speedAccuracyMask == null) {
			val declaredField = Location::class.java.getDeclaredField("HAS_SPEED_ACCURACY_MASK").apply { isAccessible = true }
			speedAccuracyMask = declaredField.getInt(null)
		}
		return speedAccuracyMask!!
	}

	@JvmStatic
	fun getVerticalAccuracyMask(): Int {
		if (verticalAccuracyMask == null) {
			val declaredField = Location::class.java.getDeclaredField("HAS_VERTICAL_ACCURACY_MASK").apply { isAccessible = true }
			verticalAccuracyMask = declaredField.getInt(null)
		}
		return verticalAccuracyMask!!
	}

	@JvmStatic
	fun hexStringToBytes(hexString: String?): ByteArray {
		// Null or empty input yields an empty array.
		if (TextUtils.isEmpty(hexString)) return ByteArray(0)
		val hex = hexString?.uppercase(Locale.ENGLISH)
		// The length is halved with integer division, so an odd trailing digit is dropped; for
		// example "ABC" gives one byte.
		val len = hex?.length!! / 2
		val result = ByteArray(len)

		try {
			val byteCodes = hex.toByteArray(Charsets.UTF_8)
			for (i in 0..<len) {
				val pos = i * 2
				// Each pair of hex digits forms one byte: high nibble first
				val high = (java.lang.Byte.decode("0x" + String(byteArrayOf(byteCodes[pos]), Charsets.UTF_8)).toInt() shl 4).toByte()
				val low = java.lang.Byte.decode("0x" + String(byteArrayOf(byteCodes[pos + 1]), Charsets.UTF_8))
				// The nibbles do not overlap, so XOR joins them: for "1F", 0x10 xor 0x0F gives 31.
				// A high nibble of 8 or more makes a negative byte, but the bits still come out
				// right; "FF" gives -1.
				result[i] = (high.toInt() xor low.toInt()).toByte()
			}
		} catch (e: UnsupportedEncodingException) {
			Log.e("HexUtil", "hex string 2 byte UnsupportedEncodingException or NumberFormatException : " + e.message)
		} catch (e: NumberFormatException) {
			Log.e("HexUtil", "hex string 2 byte UnsupportedEncodingException or NumberFormatException : " + e.message)
		} catch (e: Exception) {
			Log.e("HexUtil", "byte array 2 hex string exception : " + e.message)
		}
		return result
	}
}
