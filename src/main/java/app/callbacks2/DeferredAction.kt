package app.callbacks2

import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import com.prirotor.app.app.MainActivity
import java.security.cert.X509Certificate
import permissions.HandshakeResponse

/**
 * Deferred actions:
 *
 *  - kind 0: stores the location permission callback and requests the permission
 *  - kind 1: cleans a certificate list for a host when a cleaner is set and returns
 *    it as X.509 certificates
 *  - kind 2: passes a view group and a value to a fragment object
 *  - other kinds: cleans a certificate list for the host of an address
 */
internal class DeferredAction(
    private val target: Any?,
    private val value: Any?,
    private val extra: Any?,
    private val kind: Int
) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                // The callback is stored before the asynchronous request; extra must be a
                // permission name string.
                activity.locationPermissionCallback = value as HandshakeResponse
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(extra as String),
                    10001
                )
                return Unit
            }
            1 -> {
                val gs = target as X6.g_2
                val resolver = gs.b
                var list = value as List<*>
                // Without a cleaner, or when it returns null, the input list is used unchanged.
                if (resolver != null) {
                    val resolved = resolver.a(
                        extra as String, list as List<X509Certificate>
                    )
                    if (resolved != null) list = resolved
                }
                // Every element must be an X509Certificate, or the cast throws.
                return list.map { it as X509Certificate }
            }
            2 -> {
                val registry = target as androidx.fragment.app.o_2
                registry.f.e(value as ViewGroup, extra)
                return Unit
            }
            else -> {
                // Here the cleaner is required; a null value throws NullPointerException.
                val resolver = (target as X6.g_2).b!!
                val certificates = (value as X6.t_2).a()
                return resolver.a((extra as X6.a_2).i.d, certificates)
            }
        }
    }
}
