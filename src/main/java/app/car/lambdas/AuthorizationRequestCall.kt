package app.car.lambdas

@Suppress("UNCHECKED_CAST")
class AuthorizationRequestCall(
    val owner: RemoteRepository,
    val firstArg: String?,
    val secondArg: String?,
    val codeChallenge: String?,
    val nonce: String?,
) : () -> Any? {
    val redirectUri: String = "sampleapp://auth.result"
    val clientId: String = "CLIENT_ID_PLACEHOLDER"

    /**
     * Redirect URI, client ID and response type are fixed; only the base URL, endpoint, code
     * challenge and nonce vary per call.
     */
    override fun invoke(): Any? = owner.identityApi.authorize(
        baseUrl = firstArg,
        authorizationEndpoint = secondArg,
        returnUri = redirectUri,
        clientId = clientId,
        codeVerifier = codeChallenge,
        responseType = "authorization_code",
        nonce = nonce,
    )
}
