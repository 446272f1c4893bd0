package app.menu

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/** A menu link the server gives for a car (name shown, url opened). */
@Parcelize
data class MenuLink(
    @SerializedName("name") val name: String? = null,
    @SerializedName("link") val url: String? = null,
) : Parcelable, Serializable
