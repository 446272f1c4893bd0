package app.state

/** Whether the car is driving, standing with the engine off, or not in a ride (RIDE_STATE_ENUM). */
enum class RideMode { NO_RIDE, DRIVING, ENGINE_OFF }

/** Whether riding is allowed (RIDE_ENABLED_ENUM). */
enum class RideStatus { RIDE_FORBIDDEN, RIDE_ALLOWED, EMERGENCY_MODE }

/** The key box mode (BOX_MODE_ENUM) and the immobilizer. */
enum class ServiceState { NORMAL, SERVICE_MODE, IMMOBILIZED }

/** A charging or connection event of the car. */
enum class CarAction { IS_CHARGING, PLANNED_CHARGING, PLANNED_CHARGING_AT, FRONT_CHARGING_STARTED, BACK_CHARGING_STARTED, DISCONNECTED }

/** A feature switched on or off in the car (keyless, app lock, remote climate). */
enum class FeatureState { ENABLED, DISABLED, UNKNOWN }

/** How the engine was started. */
enum class RemoteStartState { OFF, TURNED_ON_REMOTELY, TURNED_ON_REMOTELY_NOT_RUNNING, TURNED_ON_LOCALLY }
