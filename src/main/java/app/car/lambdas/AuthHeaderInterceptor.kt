/*
 * OkHttp interceptor that rebuilds every outgoing request with a User-Language header from the
 * default locale and, when one is available, a bearer token.
 */
package app.car.lambdas

import app.auth.AuthorizationProvider
import app.auth.ResourceText
import java.util.Locale
import okhttp3.Interceptor

class AuthHeaderInterceptor(
    private val authorizationProvider: AuthorizationProvider,
    private val localization: ResourceText
) : Interceptor {
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
        val request = chain.request().newBuilder()
        localization.javaClass
        val language = Locale.getDefault().language
        request.header("User-Language", language)
        // With no current authorization or no access token, the request is sent unauthenticated
        // instead of failing.
        val authToken = authorizationProvider.currentAuthorization?.accessToken
        if (authToken != null) {
            request.header("Authorization", "Bearer ".plus(authToken))
        }
        return chain.proceed(request.build())
    }
}
