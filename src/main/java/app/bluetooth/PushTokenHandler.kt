/*
 * Serves three unrelated callback roles through one class, each role casting the same three
 * untyped fields to different types. An instance therefore works only in the role that matches the
 * objects it was built with, and a mismatched cast throws ClassCastException. As a c_2 it
 * completes a BLE command write, and as a CriticalSection it passes its fields to
 * DefaultScheduler.a. As a SuccessContinuation it stores a newly received push token and
 * broadcasts the token when it changed.
 */
package app.bluetooth

import R6.c_2
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import ble.command.AbstractCommand
import app.crypto.CommandWait
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import messaging.j_2
import messaging.t_2

class PushTokenHandler(
    val payload: Any,
    val owner: Any,
    val callback: Any,
) : c_2, SynchronizationGuard.CriticalSection<Any?>, SuccessContinuation<Any?, Any?> {

    override fun b(device: BluetoothDevice) {
        val command = payload as AbstractCommand
        val owner = owner as UartBleManager
        val callback = callback as (Boolean, Throwable?) -> Unit

        // A command waiting for HANDSHAKE leaves the callback on the owner so that a later
        // response can complete it, while any other command is reported as a success at once.
        if (command.waitFor == CommandWait.HANDSHAKE) {
            owner.responseCallback = callback
        } else {
            // Execution always success
            callback(true, null)
        }
    }


    override fun execute(): Any? {
        val owner = owner as TransportContext
        val callback = callback as EventInternal

        return DefaultScheduler.a(
            payload as DefaultScheduler?,
            owner,
            callback
        )
    }

    override fun then(o: Any?): Task<Any?> {
        val messaging = payload as FirebaseMessaging
        val scope = owner as String?
        val cachedToken = callback as t_2?
        val token = o as String?
        val store = FirebaseMessaging.c(messaging.b)
        val app = messaging.a
        app.a()
        val subtype = if ("[DEFAULT]" == app.b) "" else app.d()
        val appVersion = messaging.h.e()
        // The token is written into the store's preferences under the store's lock, and only when
        // encoding produced a value. commit writes synchronously.
        synchronized(store) {
            val encoded = t_2.a(System.currentTimeMillis(), token, appVersion)
            if (encoded != null) {
                val editor = (store.b as SharedPreferences).edit()
                editor.putString("$subtype|T|$scope|*", encoded)
                editor.commit()
            }
        }
        // The NEW_TOKEN broadcast goes out only when there was no cached token or the token
        // differs from it, and only for the app named [DEFAULT].
        if (cachedToken == null || token != cachedToken.a) {
            val currentApp = messaging.a
            currentApp.a()
            if ("[DEFAULT]" == currentApp.b) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    currentApp.a()
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + currentApp.b)
                }
                val intent = Intent("com.google.firebase.messaging.NEW_TOKEN")
                intent.putExtra("token", token)
                j_2(messaging.b).b(intent)
            }
        }
        return Tasks.forResult<Any?>(token)
    }
}
