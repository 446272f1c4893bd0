/*
 * Checks that AppSettings keeps its values in preferences. A second instance reads back every
 * value the first one wrote, and a third instance sees the per-car values and the token expiry
 * gone once they have been cleared.
 */
package app.auth

import app.car.capabilities.CarCapabilities
import app.car.model.ActiveCar
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric supplies a real application context, so the preferences actually persist between the
 * instances.
 */
@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun settingsWrittenAreReadBackByTheNextInstance() {
        val settings = AppSettings(app, Gson())
        val box = ActiveCar("BOX", "AA:BB", "seed", null, listOf("CmdLock"), "XM")
        settings.setActiveCarId(9)
        settings.setActiveCarBoxInfo(box)
        settings.setActiveCarCapabilities(CarCapabilities(9, listOf("CmdHorn")))
        settings.setActiveCarNeedsInspection(true)
        settings.setPushId("push-1")
        settings.setAccessTokenExpiration(1234L)
        settings.setBackgroundEnabled(false)
        settings.setMobileDeviceGuid("user-1", "device-1")
        // Read here so the next instance can be checked to return the same id rather than a new
        // one.
        val installId = settings.getInstallId()
        // a new active car restarts the app at its launcher activity
        assertEquals(app.packageName, shadowOf(app).nextStartedActivity.`package`)

        // A fresh instance can only see these values by loading them from storage.
        val next = AppSettings(app, Gson())
        assertEquals(9L, next.getActiveCarId())
        assertEquals(box, next.getActiveCarBoxInfo())
        // The capabilities survive as data, not just as an object: the command stored for car 9 is
        // still found.
        assertEquals(true, next.getActiveCarCapabilities()!!.hasCommand("CmdHorn", null))
        assertEquals(true, next.getActiveCarNeedsInspection())
        assertEquals("push-1", next.getPushId())
        // The expiry is read straight from the raw preferences under its key rather than through a
        // getter.
        assertEquals(1234L, next.getPrefs().getLong("AccessTokenExpiration", 0))
        assertFalse(next.isBackgroundEnabled())
        assertEquals(installId, next.getInstallId())
        // The guid is kept in the secure preferences, not the plain ones.
        assertEquals("device-1", next.getSecurePrefs().getString("MobileDeviceGUID_User1", null))

        // no car clears every per-car value; a non-positive expiry removes the stored one
        next.setActiveCarId(null)
        next.setAccessTokenExpiration(0)
        // Cleared values must also stay cleared for a new instance, not only for the instance that
        // cleared them.
        val third = AppSettings(app, Gson())
        assertNull(third.getActiveCarBoxInfo())
        assertNull(third.getActiveCarCapabilities())
        assertFalse(third.getPrefs().contains("AccessTokenExpiration"))
    }
}
