/*
 * Escapes bytes for display, tests Uris and handles Up navigation on a NavController.
 * handleNavigateUp first tries the drawer layout from the a_2 configuration, then uses
 * handleRootEntry when i() returns 1 and handleNestedEntry otherwise, and last falls back to the
 * configuration's listener. handleRootEntry works from the hosting activity's intent: without
 * deep-link ids it relaunches at an ancestor destination, and with them it rebuilds the deep-link
 * stack minus its last entry, finishing the activity in both cases.
 */
package app.auth2

import N4.k_2
import Z4.a_2
import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import androidx.customview.widget.f_2
import androidx.drawerlayout.widget.DrawerLayout
import com.google.crypto.tink.shaded.protobuf.i
import q0.E_2
import q0.F_2
import q0.I
import q0.L_2
import q0.NavController
import app.support.b_2

/**
 * Printable ASCII passes through, the listed characters get backslash escapes, and every other
 * byte becomes a backslash plus three octal digits.
 */
fun escapeBytes(input: i): String {
    val formatted = StringBuilder(input.size())
    for (i in 0 until input.size()) {
        val byte = input.b(i)
        @Suppress("MagicNumber")
        when (byte.toInt()) {
            '\\'.code -> formatted.append("\\\\")
            '\''.code -> formatted.append("\\\'")
            '"'.code -> formatted.append("\\\"")
            '\u0007'.code -> formatted.append("\\a")
            '\b'.code -> formatted.append("\\b")
            '\u000c'.code -> formatted.append("\\f")
            '\n'.code -> formatted.append("\\n")
            '\r'.code -> formatted.append("\\r")
            '\t'.code -> formatted.append("\\t")
            '\u000b'.code -> formatted.append("\\v")
            else -> {
                if (byte >= 0x20 && byte <= 0x7E) {
                    formatted.append(byte.toInt().toChar())
                } else {
                    // three-digit octal escape
                    formatted.append('\\')
                    // The top digit keeps 2 bits since a byte has 8: byte -1 (0xFF) gives 3, 7, 7,
                    // so \377, and byte 1 gives \001.
                    formatted.append(('0' + ((byte.toInt() ushr 6) and 0x3)).toChar())
                    formatted.append(('0' + ((byte.toInt() ushr 3) and 0x7)).toChar())
                    formatted.append(('0' + ((byte.toInt() ushr 0) and 0x7)).toChar())
                }
            }
        }
    }

    return formatted.toString()
}

/**
 * True only for a content Uri whose authority is exactly media; null gives false.
 */
public fun isMediaUri(uri: Uri?): Boolean {
    return uri != null && uri.scheme == ContentResolver.SCHEME_CONTENT && "media" == uri.authority
}

public fun NavController.handleNavigateUp(appBarConfiguration: a_2): Boolean {
    val openableLayout = appBarConfiguration.c as f_2?
    val currentDestination: I? = h()
    if (openableLayout != null && currentDestination != null && appBarConfiguration.i(currentDestination)) {
        (openableLayout as DrawerLayout).q()
        return true
    }

    val handled = when (i()) {
        1 -> this.handleRootEntry()
        else -> this.handleNestedEntry()
    }
    if (handled) return true
    // Reached only when neither handler took the action; with no listener set the result is false.
    val fallbackOnNavigateUpListener = appBarConfiguration.d as K4.k_2?
    return fallbackOnNavigateUpListener != null && (fallbackOnNavigateUpListener.a.invoke() as Boolean)
}

@Suppress("MaxLineLength")
private fun NavController.handleRootEntry(): Boolean {
    val activity = b
    // A null array, from a missing activity, intent, extras or key, selects the ancestor path; a
    // present array is handled only when f is true, otherwise the result is false.
    val deepLinkIds = activity?.intent?.extras
        ?.getIntArray("android-support-nav:controller:deepLinkIds")
    if (deepLinkIds == null) {
        val currentDestination = h()!!
        var destination: I? = currentDestination
        var destId = currentDestination.h

        // Relaunch at the first ancestor graph whose start destination is not the child walked up from
        while (destination?.b != null) {
            val parent = destination.b!!
            if (parent.l != destId) {
                val args = Bundle()
                if (activity != null) {
                    val intent = activity.intent
                    if (intent != null) {
                        val data = intent.data
                        // The intent and arguments matched from it are passed on only when the
                        // intent carries a data Uri.
                        if (data != null) {
                            args.putParcelable("android-support-nav:controller:deepLinkIntent", intent)
                            val globalResult =
                                c!!.i(k_2(intent))
                            val matchingDestId = globalResult?.b
                            if (globalResult != null && matchingDestId != null) {
                                args.putAll(globalResult.a.d(matchingDestId))
                            }
                        }
                    }
                }
                val parentDeepLinkBuilder = F_2(this)
                val parentId = parent.h
                parentDeepLinkBuilder.d.clear()
                parentDeepLinkBuilder.d.add(E_2(parentId, null))
                if (parentDeepLinkBuilder.c != null) {
                    parentDeepLinkBuilder.c()
                }
                parentDeepLinkBuilder.b.putExtra("android-support-nav:controller:deepLinkExtras", args)
                parentDeepLinkBuilder.a().d()
                if (activity != null) {
                    activity.finish()
                }
                return true
            }
            destId = parent.h
            destination = parent
        }
        return false
    } else if (f) {
        val intent = activity!!.intent
        val deepLinkIdList = intent.extras!!.getIntArray(
            "android-support-nav:controller:deepLinkIds"
        )!!.toMutableList()
        val deepLinkArgsList =
            intent.extras!!.getParcelableArrayList<Bundle>(
                "android-support-nav:controller:deepLinkArgs"
            )
        // The last id and its args are dropped together so both lists stay index-aligned; if no
        // ids remain the result is false.
        val lastDeepLinkId = deepLinkIdList.removeLast()
        deepLinkArgsList?.removeLast()

        return if (deepLinkIdList.isEmpty()) {
            false
        } else {
            var finalDestId = lastDeepLinkId
            val deepLinkDest = NavController.f(j(), finalDestId)
            if (deepLinkDest is L_2) {
                finalDestId = b_2.a(
                    deepLinkDest
                ).h
            }
            val current = h()
            // Rebuilds only when the current destination is the dropped id, e.g. ids [1, 4, 9]
            // with current 9 relaunches with [1, 4].
            if (current == null || finalDestId != current.h) return false

            val parentDeepLinkBuilder2 = F_2(this)
            val globalArgs = Bundle()
            globalArgs.putParcelable("android-support-nav:controller:deepLinkIntent", intent)
            val args = intent.extras!!.getBundle("android-support-nav:controller:deepLinkExtras")
            if (args != null) {
                globalArgs.putAll(args)
            }
            parentDeepLinkBuilder2.b.putExtra("android-support-nav:controller:deepLinkExtras", globalArgs)
            for ((idx, id) in deepLinkIdList.withIndex()) {
                // A missing args list gives each rebuilt entry null arguments.
                parentDeepLinkBuilder2.d.add(E_2(id, deepLinkArgsList?.get(idx)))
                if (parentDeepLinkBuilder2.c != null) {
                    parentDeepLinkBuilder2.c()
                }
            }
            parentDeepLinkBuilder2.a().d()
            activity.finish()
            true
        }
    }
    return false
}

private fun NavController.handleNestedEntry(): Boolean {
    // Fails early when g is empty or p on the current destination's id returns false; otherwise
    // the result equals c().
    if (g.isEmpty()) return false
    val currentDestination = h()!!
    if (!p(currentDestination.h, true, false)) return false

    if (c()) return true

    return false
}
