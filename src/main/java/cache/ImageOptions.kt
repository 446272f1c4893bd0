package cache

import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Glide disk-cache options the image loads pick from (PhotoItemBinding). PRESET is for inspection
 * photos: a retake writes the same file again, so the file is read afresh every time (the load
 * also skips the memory cache).
 */
object ImageOptions {
    @JvmField
    val PRESET: DiskCacheStrategy = DiskCacheStrategy.NONE
}
