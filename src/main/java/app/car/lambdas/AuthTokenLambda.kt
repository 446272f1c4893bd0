/*
 * Sign-in service call chosen by constructor: the four-argument form refreshes tokens and sends
 * the install id, while the three-argument form revokes a refresh token.
 */
package app.car.lambdas

internal class AuthTokenLambda private constructor(
    private val kind: Int,
    private val repository: RemoteRepository,
    private val url: String,
    private val token: String,
    private val extra: String
) : Function0<Any> {
    private val clientId = "YOUR_CLIENT_ID"

    constructor(repository: RemoteRepository, url: String, token: String, installId: String) : this(0, repository, url, token, installId)

    /**
     * Kind 1; extra is fixed to refresh_token and sent to revokeToken as the token type hint.
     */
    constructor(repository: RemoteRepository, url: String, refreshToken: String) : this(1, repository, url, refreshToken, "refresh_token")

    override fun invoke(): Any {
        return when (kind) {
            0 -> repository.identityApi.refreshToken(url, token, clientId, "refresh_token", extra)
            else -> repository.identityApi.revokeToken(url, token, clientId, extra)
        }
    }
}
