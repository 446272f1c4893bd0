package com.prirotor.app.entity.gallery

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The photos a gallery pages through, by URL. */
@Parcelize
class GalleryModel(val imageUrls: List<String>) : Parcelable
