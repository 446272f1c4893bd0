/*
 * Turns request and response bodies into JSON with the app's own Gson instance by handing every
 * conversion to Retrofit's Gson factory, which is built from that instance.
 */
package json

import com.google.gson.Gson
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/** Retrofit's Gson converter with the app's Gson (GsonConverterFactory.create(gson)). */
class JsonConverterFactory(gson: Gson) : Converter.Factory() {
    /**
     * Built once per factory, so both directions share the same Gson configuration.
     */
    private val gsonFactory = GsonConverterFactory.create(gson)

    /**
     * Whatever the Gson factory returns for the type is used to read response bodies.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        gsonFactory.responseBodyConverter(type, annotations, retrofit)

    /**
     * Both annotation arrays pass through unchanged, so request bodies are written exactly as the
     * Gson factory alone would write them.
     */
    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
        gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
