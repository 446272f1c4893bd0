package com.prirotor.app.app

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import android.app.AlertDialog
import app.auth.AppSettings
import app.auth.CommandSender
import app.auth.ResourceText
import app.bluetooth.service.BluetoothScanController
import app.callbacks2.CommandCallbacks
import app.callbacks2.RemoteCommandCallback
import app.commands.CarCommand
import com.prirotor.app.R
import org.koin.android.ext.android.inject

/**
 * Opened from the key-box notification's lock and unlock actions (RemoteCommandProvider's
 * intents): sends the command for the active car and shows its result. Unlocking asks first.
 */
class RemoteCommandsActivity : Activity() {
    val userIdLazy: Lazy<AppSettings> = inject()
    val carConnectionLazy: Lazy<BluetoothScanController> = inject()
    private val commandSender: CommandSender by inject()
    @get:JvmName("stringProviderValue")
    private val stringProvider: ResourceText by inject()

    fun getStringProvider(): ResourceText = stringProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (intent?.action) {
            ACTION_LOCK -> executeCommand(CarCommand.LOCK)
            ACTION_UNLOCK -> {
                val confirm = RemoteCommandCallback(this, 0)
                AlertDialog.Builder(this)
                    .setMessage(getStringProvider().getTextResource(R.string.remote_unlock_question))
                    .setPositiveButton(getStringProvider().getTextResource(R.string.ok)) { _, _ -> confirm(true) }
                    .setNegativeButton(getStringProvider().getTextResource(R.string.cancel)) { _, _ -> confirm(false) }
                    .setOnCancelListener { confirm(false) }
                    .show()
            }
            else -> finish()
        }
    }

    fun executeCommand(command: CarCommand) {
        val carId = userIdLazy.value.getActiveCarId()
        if (carId == null) {
            showToast(R.string.remote_command_exec_failed)
            finish()
            return
        }
        // The result: a toast, after an unlock the notice CommandCallbacks gives, then the screen closes.
        commandSender.sendCommand(carId, command, CommandCallbacks(0, command, this))
    }

    fun showToast(resId: Int) {
        Toast.makeText(applicationContext, resId, Toast.LENGTH_LONG).show()
    }

    fun showConfirmDialog(title: CharSequence?, message: CharSequence?, positive: CharSequence?, onClick: (DialogInterface, Int) -> Unit) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positive, onClick).show()
    }

    companion object {
        const val ACTION_UNLOCK = "com.goshare.android.action.ACTION_UNLOCK_CAR"
        const val ACTION_LOCK = "com.goshare.android.action.ACTION_LOCK_CAR"
    }
}
