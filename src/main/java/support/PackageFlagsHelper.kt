package support

import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi

object PackageFlagsHelper {
    /** No extra resolve flags (the API 33 form of flags 0). */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun resolveInfoFlags(): PackageManager.ResolveInfoFlags = PackageManager.ResolveInfoFlags.of(0)
}
