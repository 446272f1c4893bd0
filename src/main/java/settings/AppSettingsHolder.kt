package settings

import android.content.ComponentCallbacks
import app.auth.AppSettings
import org.koin.android.ext.android.get

/** Looks the app's settings up in Koin, as MainActivity does on each menu and resume. */
object AppSettingsHolder {
    fun get(owner: ComponentCallbacks): AppSettings = owner.get()
}
