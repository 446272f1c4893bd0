package app.commands

/**
 * What a command does: the box's command code (first byte of a BLE command frame, the `type` of a
 * server command) and whether it may only go over the server.
 */
enum class RequestKey(val code: Int, val gsmOnly: Boolean = false) {
    CENTRAL_LOCK(1),
    ALLOW_START(2),
    ENGINE(3),
    HEATING(4),
    TRUNK(5),
    BLINK(6),
    HONK(7),
    LIGHTS(8),
    DOOR(9),
    WINDOWS(10),
    SET_BOX_MODE(11, true),
    AUTHORIZE(103),
    IDENTIFY_DRIVER(104),
}
