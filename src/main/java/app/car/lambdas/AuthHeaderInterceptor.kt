package app.car.lambdas

import app.auth.AuthorizationProvider
import app.auth.ResourceText
import java.util.Locale

class AuthHeaderInterceptor(
    private val authorizationProvider: AuthorizationProvider,
    private val localization: ResourceText
) : X6.y_2 {
    override fun a(chain: c7.g_2): X6.I {
        val request = chain.e.d()
        localization.javaClass
        // User-Language comes from the default locale on every request.
        val language = Locale.getDefault().language
        request.k("User-Language", language)
        // Without a current authorization, the request goes out with no Authorization header.
        val authToken = authorizationProvider.currentAuthorization?.accessToken
        if (authToken != null) {
            request.k("Authorization", "Bearer ".plus(authToken))
        }
        return chain.b(b2.c_2(request))
    }
}
