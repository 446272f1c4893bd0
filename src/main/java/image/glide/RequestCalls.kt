package image.glide

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/** A drawable request of the app's generated Glide API (what `as AppRequestBuilder` casts mean). */
typealias DrawableRequestBuilder = AppRequestBuilder<Drawable>

/** GlideRequests.as(class) under the name the bindings call. */
fun <T> AppRequestManager.asType(resourceClass: Class<T>): AppRequestBuilder<T> = `as`(resourceClass)

/** Loads a local file path. */
fun <T> AppRequestBuilder<T>.loadPath(path: String?): AppRequestBuilder<T> = load(path as Any?)

/** Loads a drawable that is already at hand. */
fun <T> AppRequestBuilder<T>.loadDrawable(drawable: Drawable?): AppRequestBuilder<T> = load(drawable)

/** Sets the disk-cache strategy. */
fun <T> AppRequestBuilder<T>.withOptions(strategy: DiskCacheStrategy): AppRequestBuilder<T> = diskCacheStrategy(strategy)

/** Applies Glide's default request options (nothing beyond what the load itself sets). */
fun <T> AppRequestBuilder<T>.withDefaults(): AppRequestBuilder<T> = apply(RequestOptions())
