package app.commands

/**
 * A car command the user can send: its command type, the value sent with it and how long the
 * app waits for it over BLE and over the server. DashboardViewModel.onCommandClicked branches on
 * the ordinals 7, 11-17 and 19, so the order is fixed: each of those commands fires the event
 * whose confirmation (DashboardObserver 4-11, as DashboardFragment joins them) sends it, ALLOW_START
 * fires the ride settings' startEvent, and the service modes, which only the car settings send,
 * hold 7 and 12 (no dashboard command has their flows).
 */
enum class CarCommand(
    val type: RequestKey,
    val value: Int?,
    val bleTimeoutSeconds: Long = 10,
    val gsmTimeoutSeconds: Long = 30,
) {
    LOCK(RequestKey.CENTRAL_LOCK, 1),
    UNLOCK(RequestKey.CENTRAL_LOCK, 0),
    BLINK(RequestKey.BLINK, 1),
    OPEN_LEFT_DOOR(RequestKey.DOOR, 1),
    OPEN_RIGHT_DOOR(RequestKey.DOOR, 2),
    CLOSE_WINDOWS(RequestKey.WINDOWS, 0),
    HONK(RequestKey.HONK, 1),
    ENABLE_SERVICE_MODE(RequestKey.SET_BOX_MODE, 1),
    TURN_ON_LIGHTS(RequestKey.LIGHTS, 1),
    STOP_HEATING(RequestKey.HEATING, 0),
    RELEASE_TRUNK(RequestKey.TRUNK, 3),
    OPEN_WINDOWS(RequestKey.WINDOWS, 1),
    DISABLE_SERVICE_MODE(RequestKey.SET_BOX_MODE, 0),
    START_ENGINE(RequestKey.ENGINE, 1),
    ALLOW_START(RequestKey.ALLOW_START, 1),
    OPEN_CLOSE_TRUNK(RequestKey.TRUNK, 2),
    OPEN_TRUNK(RequestKey.TRUNK, 1),
    UNLOCK_TRUNK(RequestKey.TRUNK, 4),
    CLOSE_TRUNK(RequestKey.TRUNK, 0),
    START_HEATING(RequestKey.HEATING, 1),
    STOP_ENGINE(RequestKey.ENGINE, 0),
}
