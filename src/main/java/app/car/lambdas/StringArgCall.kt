/*
 * Fetches refuelings for kind 0 and trips for any other kind, passing carId and both strings
 * unchanged.
 */
package app.car.lambdas

@Suppress("UNCHECKED_CAST")
class StringArgCall(
    val owner: RemoteRepository,
    val carId: Long,
    val firstArg: String,
    val secondArg: String,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> owner.api.getRefuelings(carId, firstArg, secondArg)
        else -> owner.api.getTrips(carId, firstArg, secondArg)
    }
}
