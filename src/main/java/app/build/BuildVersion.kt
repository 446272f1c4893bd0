/*
 * Holds SDK version helpers: an object whose init queries several extension versions on API 30 and
 * later without keeping them, and a codename check that compares letters only. A release build is
 * never at least any codename.
 */
package app.build

import android.os.Build
import android.os.ext.SdkExtensions

object BuildVersion {

    val previewSdkLevel: Int = 0

    init {
        // Extension versions are queried on API 30+, the results are not kept
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(30)
        }

        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(31)
        }

        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(33)
        }

        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(1000000)
        }
    }

    fun isAtLeastCodename(codename: String, buildCodename: String): Boolean {
        return if (buildCodename != "REL") {
            // Compares the uppercased codenames as plain strings, e.g. build "TIRAMISU" against
            // "S" is positive because 'T' follows 'S', so the result is true.
            buildCodename.uppercase().compareTo(codename.uppercase()) >= 0
        } else {
            false
        }
    }
}
