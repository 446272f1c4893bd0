package app.callbacks2

import android.os.Build

/**
 * Supplies constant values.
 *
 *  - kind 0: false
 *  - other kinds: the location permission to request on the running SDK
 */
class PermissionProvider (

    private val kind: Int
) : ()-> Any? {

    companion object {
        /**
         * Shared instances; any non-zero kind behaves like kind 1.
         */
        @JvmField internal val FALSE_PROVIDER = PermissionProvider(0)
        @JvmField internal val LOCATION_PROVIDER = PermissionProvider(1)
    }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> false
            else -> {
                // On Android 12 (S) and later coarse location is requested; earlier versions get
                // fine location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                } else {
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                }
            }
        }
    }
}
