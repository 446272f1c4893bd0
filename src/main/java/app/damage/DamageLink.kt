package app.damage

import com.google.gson.annotations.SerializedName

/** Answer of `cars/{id}/damage/link`: the web address where a new defect is reported. */
class DamageLink(@SerializedName("url") val url: String? = null) {
    fun toLink(): String? = url

    override fun toString(): String = "DamageLink(url=$url)"
}
