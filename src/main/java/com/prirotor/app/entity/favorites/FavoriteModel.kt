/*
 * Marks whether an entity, named by a type string such as ENTITY_TYPE_CAR and a numeric id, is a
 * favorite, with id defaulting to 0.
 */
package com.prirotor.app.entity.favorites

import app.puk.callbacks.ParcelableCreatorFactory
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class FavoriteModel(
  var id: Long = 0L,
  var entityType: String?,
  var entityId: Long,
  var favorite: Boolean = false
) : Serializable, Parcelable {

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeLong(id)
    out.writeString(entityType)
    out.writeLong(entityId)
    // The flag is sent as an int: 1 for true and 0 for false.
    out.writeInt((if (favorite) 1 else 0))
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    const val ENTITY_TYPE_CAR = "car"

    @JvmField
    val CREATOR: Parcelable.Creator<FavoriteModel> = ParcelableCreatorFactory(19)
  }
}
