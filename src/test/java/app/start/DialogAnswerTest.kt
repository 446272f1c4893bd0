package app.start

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.callbacks2.PermissionCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J2: the buttons of MainActivity's dialogs as it wires them: both buttons of the confirm dialog
 * share one PermissionCallback (kind 0) that answers whether the positive one was pressed; the
 * neutral dialog's button (kind 2) runs its action.
 */
@RunWith(RobolectricTestRunner::class)
class DialogAnswerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }

    private fun confirm(button: Int): Boolean? {
        var answer: Boolean? = null
        val listener = PermissionCallback({ it: Boolean -> answer = it }, 0)
        val dialog = AlertDialog.Builder(activity).setMessage("Log out?")
            .setPositiveButton("Yes", listener).setNegativeButton("No", listener).create()
        dialog.show()
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Test
    fun confirmDialogAnswersWhichButtonWasPressed() {
        assertEquals(true, confirm(DialogInterface.BUTTON_POSITIVE))
        assertEquals(false, confirm(DialogInterface.BUTTON_NEGATIVE))

        var ran = 0
        val dialog = AlertDialog.Builder(activity).setMessage("Bluetooth is off")
            .setNeutralButton("OK", PermissionCallback({ ran++ }, 2)).create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ran)
    }
}
