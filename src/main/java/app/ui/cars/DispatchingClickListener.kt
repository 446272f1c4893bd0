/*
 * A click listener whose behavior is chosen by kind. With kind 0, a click builds a popup menu of
 * actions for one car and shows it beside the clicked view. Every row's handler gets the same
 * PopupWindow, so any row can dismiss it. Any other kind forwards the click to the payload
 * listener and then dismisses the owner Snackbar.
 */
package app.ui.cars

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import app.auth.DrawableResolver
import app.auth.ResourceText
import app.menu.MenuLink
import app.car.db.CarView
import app.format.showPopupNearAnchor
import app.ui.binding.ItemListBinding
import app.ui.menu.ItemState
import com.google.android.material.snackbar.Snackbar
import com.prirotor.app.R
import java.util.ArrayList

class DispatchingClickListener(
    private val kind: Int,
    private val owner: Any,
    private val payload: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Both arguments are cast before anything is inflated, so a wrong owner or payload
                // fails at once with ClassCastException.
                val (vm, car) = owner as CarListAdapter2 to payload as CarView
                val binding = ItemListBinding.inflate(LayoutInflater.from(v.context))
                // -2 is WRAP_CONTENT for both width and height, so the popup takes the size of the
                // inflated list.
                val popupWindow = PopupWindow(binding.root, -2, -2)

                val items = ArrayList<ItemState>().apply {

                    // The favorite row appears when the car is already a favorite, or when
                    // selectedPosition is above 1, with null counting as 0. For example, a
                    // non-favorite car with selectedPosition 2 gets an add row, but with 1 or null
                    // it gets no favorite row.
                    if (car.favorite || (vm.selectedPosition ?: 0) > 1) {
                        // The title and the star icon both follow the current flag, and tapping
                        // the row sends action 0, which inverts that flag.
                        val favText = if (car.favorite) {
                            (CarListAdapter2.resourceText.value as ResourceText).getTextResource(R.string.action_remove_from_favorites)
                        } else {
                            (CarListAdapter2.resourceText.value as ResourceText).getTextResource(R.string.action_add_to_favorites)
                        }
                        add(ItemState(
                            favText,
                            CarActionListener(car, popupWindow, 0),
                            icon = if (car.favorite) R.drawable.ic_starfull else R.drawable.ic_star
                        ))
                    }

                    // The set-as-active row is added unconditionally, so the menu always has at
                    // least one row.
                    add(ItemState(
                        (CarListAdapter2.resourceText.value as ResourceText).getTextResource(R.string.action_set_as_active),
                        CarActionListener(car, popupWindow, 1),
                        icon = R.drawable.ic_add
                    ))

                    // The defects and return rows depend on the car's own permission flags and use
                    // action codes 2 and 3.
                    if (car.canManageDefects) {
                        add(ItemState(
                            (CarListAdapter2.resourceText.value as ResourceText).getTextResource(R.string.action_select_for_defects),
                            CarActionListener(car, popupWindow, 2),
                            icon = R.drawable.ic_list
                        ))
                    }

                    if (car.canReturn) {
                        add(ItemState(
                            (CarListAdapter2.resourceText.value as ResourceText).getTextResource(R.string.action_return_equipment),
                            CarActionListener(car, popupWindow, 3),
                            icon = R.drawable.ic_return
                        ))
                    }

                    // Each menu link adds one row handled by MenuLinkAction. A null link list
                    // adds none.
                    car.menuLinks?.forEach { link ->
                        add(ItemState(
                            (link as MenuLink).name,
                            MenuLinkAction(car, link, popupWindow, 3),
                            icon = R.drawable.ic_link
                        ))
                    }
                }

                binding.setItems(items)
                popupWindow.setOutsideTouchable(true)
                // Elevation is read as a raw dimension in pixels from the resolver's context
                // resources.
                popupWindow.elevation = (CarListAdapter2.drawableResolver.value as DrawableResolver).context.resources.getDimension(R.dimen.spacing_xxl)

                val loc = IntArray(2)
                v.getLocationInWindow(loc)

                // recyclerRef is held weakly. If it is null or the view has been collected, a null
                // anchor is passed on.
                val anchorView = vm.recyclerRef?.get()

                // The popup is positioned against v with Gravity.END and an offset equal to the
                // spacing_xl dimension size. The recycler view and the true flag are passed to
                // showPopupNearAnchor as given.
                popupWindow.showPopupNearAnchor(
                    v,
                    (CarListAdapter2.drawableResolver.value as DrawableResolver).getDimensionSize(R.dimen.spacing_xl),
                    Gravity.END,
                    anchorView,
                    true
                )
            }

            else -> {
                (payload as View.OnClickListener).onClick(v)
                (owner as Snackbar).dismiss()
            }
        }
    }
}
