package app.push

/** A push message the user tapped: its type and the car it is about. */
class PushPayload(val type: String?, val carId: Long?) {
    fun messageType(): String? = type

    fun messageId(): Long? = carId

    override fun toString(): String = "PushPayload(type=$type, carId=$carId)"
}
