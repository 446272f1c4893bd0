/*
 * Carries database details (server, database, schema, version and model) as nullable strings that
 * Gson fills from matching JSON keys; each absent key leaves its field null.
 */
package com.prirotor.app.entity.info

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DatabaseInfoModel(
    @SerializedName("server")
    val server: String? = null,
    @SerializedName("database")
    val database: String? = null,
    @SerializedName("schema")
    val schema: String? = null,
    @SerializedName("version")
    val version: String?= null,
    @SerializedName("model")
    val model: String?= null
) : Serializable, Parcelable
