package app.car.lambdas

@Suppress("UNCHECKED_CAST")
class AuthorizationRequestCall(
    val owner: RemoteRepository,
    val firstArg: String?,
    val secondArg: String?,
    val codeChallenge: String?,
    val nonce: String?,
) : () -> Any? {
    val redirectUri: String = "mobileapp://auth.result"
    val clientId: String = "YOUR_CLIENT_ID"

    /**
     * Redirect URI, client ID and grant type are fixed; the token endpoint, code, code verifier
     * and install id (devid) vary per call.
     */
    override fun invoke(): Any? = owner.identityApi.requestToken(
        url = firstArg!!,
        code = secondArg!!,
        redirectUri = redirectUri,
        clientId = clientId,
        codeVerifier = codeChallenge!!,
        grantType = "authorization_code",
        installId = nonce!!,
    )
}
