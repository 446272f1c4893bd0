package app.maps

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/** Tells which mobile services (Google or Huawei) the device offers for maps, location and push. */
class CacheManager(val context: Context) {
    fun isHuaweiPhone(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)

    /** Huawei services are used only where HMS Core is installed and Google Play services are not usable. */
    fun isHuaweiAvailable(): Boolean {
        val hmsInstalled = try {
            context.packageManager.getPackageInfo("com.huawei.hwid", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return hmsInstalled && GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS
    }
}
