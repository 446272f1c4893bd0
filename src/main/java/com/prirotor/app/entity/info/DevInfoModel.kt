/*
 * Holds developer flags read from JSON by Gson; an absent key leaves its flag null, which callers
 * must tell apart from false.
 */
package com.prirotor.app.entity.info

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DevInfoModel(
    @SerializedName("facadeMock")
    val facadeMock: Boolean? = null,
    @SerializedName("swagger")
    val swagger: Boolean? = null,
    @SerializedName("log")
    val log: Boolean? = null,
    @SerializedName("null")
    val isNull: Boolean? = null
) : Serializable, Parcelable
