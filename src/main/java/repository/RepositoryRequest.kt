package repository

import app.car.lambdas.RemoteRepository

/** Kind-indexed REST call of [owner]'s API. Kind 8: the reservation providers' links. */
class RepositoryRequest(private val owner: RemoteRepository, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        else -> owner.api.getReservationLinks()
    }
}
