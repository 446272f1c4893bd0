package http

import android.content.Context
import app.auth.AuthorizationProvider
import app.auth.ResourceText
import app.car.lambdas.AuthHeaderInterceptor
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

/** The OkHttp client of the REST API: every request goes through AuthHeaderInterceptor (language and bearer token). */
object HttpClientFactory {
    fun create(context: Context, authorizationProvider: AuthorizationProvider, localization: ResourceText): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(AuthHeaderInterceptor(authorizationProvider, localization))
            .cache(Cache(File(context.cacheDir, "http"), 10L * 1024 * 1024))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
}
