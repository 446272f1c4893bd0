/*
 * Runs one identity or account call chosen by kind and returns its result untyped; value is the
 * only argument.
 */
package app.car.lambdas

import com.prirotor.app.entity.rest.NotificationIdBodyModel
import com.prirotor.app.entity.rest.TokenBodyModel

@Suppress("UNCHECKED_CAST")
class AuthCall(
    val owner: RemoteRepository,
    val value: String?,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // A null value falls back to a built-in base before the discovery document path is
            // appended.
            owner.identityApi.getIdentityInfo("${value ?: "https://accounts.example"}/.well-known/openid-configuration")
        }

        1 -> {
            owner.api.loginWithToken(TokenBodyModel(value!!))
        }

        else -> {
            // Every kind other than 0 or 1, negatives included, lands here, and value may be null.
            owner.api.updateNotifications(NotificationIdBodyModel(value))
        }
    }
}
