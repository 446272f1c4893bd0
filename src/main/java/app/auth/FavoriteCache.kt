package app.auth

import com.prirotor.app.entity.favorites.FavoriteModel
import com.prirotor.app.repository.AppDatabase

class FavoriteCache(val database: AppDatabase) {
    var entries: ArrayList<FavoriteModel>? = null

    /** The loaded favourites; null until FavoriteLoader ran (or after the user data was cleared). */
    var favorites: ArrayList<FavoriteModel>?
        get() = entries
        set(value) { entries = value }

    fun isCarFavorite(carId: Long): Boolean {
        // False when entries were never loaded or no car row matches.
        return entries?.firstOrNull { it.entityType == "car" && it.entityId == carId }?.favorite == true
    }
}
