package app.car.lambdas

import app.car.model.EmptyBodyModel

@Suppress("UNCHECKED_CAST")
class ServiceCall(
    val owner: RemoteRepository,
    val kind: Int,
) : () -> Any? {
    /**
     * Kinds 0 to 9 map to fixed calls. Every other value, negatives included, calls
     * getAnnouncementByCari.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> owner.api.getCars()
        1 -> owner.api.findVin(EmptyBodyModel())
        2 -> owner.api.findLicence(true)
        3 -> owner.database.getCarDao().getAll()
        4 -> owner.api.getUser()
        5 -> owner.api.putImage()
        6 -> owner.api.updateExpoToken()
        7 -> owner.api.loadCodelistsSequence()
        8 -> owner.api.updateCodelistsSequence()
        9 -> owner.api.getHashByCari(EmptyBodyModel())
        else -> owner.api.getAnnouncementByCari(EmptyBodyModel())
    }
}
