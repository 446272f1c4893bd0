package cache

/** com.bumptech.glide.load.engine.DiskCacheStrategy under the name the code imports. */
typealias ImageOptions = com.bumptech.glide.load.engine.DiskCacheStrategy
