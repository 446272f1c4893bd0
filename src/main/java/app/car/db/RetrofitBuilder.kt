/*
 * Gathers Retrofit settings in mutable fields and copies them into a fresh Retrofit.Builder on
 * each build, so factories added after one build only affect later builds.
 */
package app.car.db

import okhttp3.Call
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit

/** retrofit2.Retrofit.Builder as ServiceDefinition fills it: call factory, base URL, adapter and converter factories. */
class RetrofitBuilder(private val kind: Int) {
    var callFactory: Call.Factory? = null
    private var baseUrl: String? = null
    val callAdapterFactories = mutableListOf<CallAdapter.Factory>()
    val converterFactories = mutableListOf<Converter.Factory>()

    fun baseUrl(url: String): RetrofitBuilder = apply { baseUrl = url }

    fun build(): Retrofit = Retrofit.Builder().apply {
        callFactory?.let { callFactory(it) }
        // Fails with NullPointerException if baseUrl was never called before build.
        baseUrl(baseUrl!!)
        // Adapter and converter factories are added in list order.
        callAdapterFactories.forEach { addCallAdapterFactory(it) }
        converterFactories.forEach { addConverterFactory(it) }
    }.build()
}
