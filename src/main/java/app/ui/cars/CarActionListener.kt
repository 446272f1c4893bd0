/*
 * Handles a tap on one row of a car's popup menu, using the action code fixed at construction.
 * Code 0 toggles the car's favorite state. Codes 1 and 2 run the activate and defects actions, and
 * any other code runs the return action. Every branch first reads the car's listener and skips the
 * work when it is null, but the popup is dismissed in every case.
 */
package app.ui.cars

import android.widget.PopupWindow
import app.auth.FavoriteLoader
import app.auth.FavoriteWriter
import app.callbacks.ItemHandler
import app.car.db.CarView
import app.carlist.CarSelectionCallback
import app.carlist.FavoritesCallback
import app.ui.menu.ItemState
import com.prirotor.app.entity.favorites.FavoriteModel
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Обработчик пунктов всплывающего меню автомобиля:
 * переключение избранного и действия, выполняемые над активным автомобилем.
 */
class CarActionListener(
    private val car: CarView,
    private val window: PopupWindow,
    private val action: Int
) : ItemHandler
{

    override fun onItemClick(item: ItemState) {
        val t = car

        when (action) {
            0 -> {
                // Избранное
                val handler = t.listener
                if (handler != null) {
                    // The new state is the inverse of the car's current flag: a car with favorite
                    // = true yields false.
                    val isFav = !t.favorite
                    val provider = handler.favorites
                    val items = provider.entries

                    // Reuses this car's existing favorite entry if the provider has one. Otherwise
                    // it creates an entry and appends it, creating the list first when it is null,
                    // so later reads of provider.entries include the car.
                    val model = items?.firstOrNull {
                        it.entityType == "car" && it.entityId == t.carId
                    } ?: FavoriteModel(
                        entityType = "car",
                        entityId = t.carId,
                        favorite = isFav
                    ).also {
                        if (provider.entries == null) provider.entries = ArrayList()
                        provider.entries?.add(it)
                    }

                    // Set on reused entries too, so the in-memory list shows the toggle before the
                    // background write finishes.
                    model.favorite = isFav
                    // The write is launched in a fresh scope on the IO dispatcher and its job is
                    // not kept, so nothing here waits for it or cancels it.
                    CoroutineScope(Dispatchers.IO).launch { FavoriteWriter(provider, t.carId, isFav).write() }

                    val receiver = FavoritesCallback(handler, 2)
                    val allItems = provider.entries
                    // When the list is present, the callback gets it right away on the calling
                    // thread. Otherwise the list is loaded on the IO dispatcher and passed to the
                    // callback from there.
                    if (allItems != null) {
                        receiver.invoke(allItems)
                    } else {
                        CoroutineScope(Dispatchers.IO).launch { FavoriteLoader(provider, receiver).load() }
                    }
                }
                window.dismiss()
            }

            1 -> {
                val handler = t.listener
                if (handler != null) {
                    val activeId = handler.activeCarStore.getActiveCarId()
                    // A null active id counts as a different car. The car is first selected
                    // through the scanner's stop callback, which carries code 2 for this action,
                    // instead of running the action directly.
                    if (activeId == null || activeId != t.carId) {
                        val modified = CarSelectionCallback(handler, t, 2)
                        handler.carSelector.stopScanning(false, modified)
                    } else {
                        handler.perform(t, handler.activateAction)
                    }
                }
                window.dismiss()
            }

            2 -> {
                val handler = t.listener
                if (handler != null) {
                    val activeId = handler.activeCarStore.getActiveCarId()
                    // Same rule as the activate branch, but the selection callback carries code 1.
                    if (activeId == null || activeId != t.carId) {
                        val modified = CarSelectionCallback(handler, t, 1)
                        handler.carSelector.stopScanning(false, modified)
                    } else {
                        handler.perform(t, handler.defectsAction)
                    }
                }
                window.dismiss()
            }

            else -> {
                val handler = t.listener
                if (handler != null) {
                    val activeId = handler.activeCarStore.getActiveCarId()
                    // Same rule again, with callback code 3 for the return action.
                    if (activeId == null || activeId != t.carId) {
                        val modified = CarSelectionCallback(handler, t, 3)
                        handler.carSelector.stopScanning(false, modified)
                    } else {
                        handler.perform(t, handler.returnAction)
                    }
                }
                window.dismiss()
            }
        }
    }
}
