package app.carlist

import cars.CarsViewModel
import com.prirotor.app.entity.favorites.FavoriteModel

/** Receives the favourites list: [kind] 2 hands it to the cars list, which shows the rows again. */
class FavoritesCallback(private val handler: CarsViewModel, private val kind: Int) : (List<FavoriteModel>) -> Unit {
    override fun invoke(entries: List<FavoriteModel>) {
        if (kind == 2) handler.onFavoritesChanged(entries)
    }
}
