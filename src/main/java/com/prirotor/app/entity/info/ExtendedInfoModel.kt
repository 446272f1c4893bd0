/*
 * Groups the application name, version and environment with nested auth, database and dev
 * sections, which Gson builds from the matching JSON objects; any section missing from the JSON
 * stays null.
 */
package com.prirotor.app.entity.info

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ExtendedInfoModel(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("environment")
    val environment: String? = null,
    @SerializedName("auth")
    val auth: AuthInfoModel? = null,
    @SerializedName("db")
    val db: DatabaseInfoModel? = null,
    @SerializedName("dev")
    val dev: DevInfoModel? = null

) : Serializable, Parcelable
