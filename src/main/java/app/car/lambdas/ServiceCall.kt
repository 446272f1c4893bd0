/*
 * Runs one argument-free API or local database call chosen by kind and returns the result untyped.
 */
package app.car.lambdas

import app.car.model.EmptyBodyModel

@Suppress("UNCHECKED_CAST")
class ServiceCall(
    val owner: RemoteRepository,
    val kind: Int,
) : () -> Any? {
    /**
     * Kinds 0 to 9 map to fixed calls. Every other value, negatives included, calls
     * initImageSet.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> owner.api.getCars()
        1 -> owner.api.requestPuk(EmptyBodyModel())
        2 -> owner.api.getReservations(true)
        // This is the only branch that reads the local car table instead of the API.
        3 -> owner.database.getCarDao().getAll()
        // Same call as kind 0.
        4 -> owner.api.getCars()
        5 -> owner.api.getCurrentUser()
        6 -> owner.api.getExtendedInfo()
        7 -> owner.api.getManualLinks()
        8 -> owner.api.deleteNotifications()
        9 -> owner.api.logout(EmptyBodyModel())
        else -> owner.api.initImageSet(EmptyBodyModel())
    }
}
