/*
 * Reacts to values emitted to the inspect screen, and the fixed kind picks one of seven reactions.
 * Kinds 0 and 3 hide the loader and navigate, kind 1 records a photo's status, kind 2 hands an
 * error to the activity, kind 4 shows an offline snackbar, kind 5 opens a deficiency gallery, and
 * any other kind opens a deficiency page. The type of value depends on kind.
 */
package app.inspect

import androidx.lifecycle.E_2

import com.prirotor.app.R
import com.prirotor.app.entity.photo.PhotoView
import com.prirotor.app.screen.inspect.InspectFragment

import deficiency.DeficiencyItem

import directions.InspectFragmentDirections

import photos.PhotoItem

import ui.hideLoader
import app.observable.value

// Observer shared by the inspect screen; kind selects which event is handled.
class InspectBinderObserver(
    @JvmField val fragment: InspectFragment,
    @JvmField val kind: Int,
) : E_2<Any?> {
    /**
     * Kind 1 needs a PhotoItem, kind 2 a Throwable, and kind 5 and the fallback a DeficiencyItem;
     * any other type throws ClassCastException. Kinds 0, 3 and 4 ignore value.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                fragment.mainActivity()?.hideLoader()
                // Kinds 0 and 3 differ only in the navAction arguments: 15 and false here, 14 and
                // true below.
                fragment.navController().o(InspectFragmentDirections.navAction(15, false))
            }
            1 -> {
                fragment.mainActivity()?.let { activity ->
                    val photo = value as PhotoItem
                    // writeText replaces the file's contents. A null status writes "PENDING", and
                    // a null status file writes nothing.
                    photo.getStatusFile(activity)
                        ?.writeText((photo.status.value as PhotoView.PhotoStatus?)?.name ?: "PENDING")
                }
            }
            2 -> {
                fragment.mainActivity()?.handleError(value as Throwable)
            }
            3 -> {
                fragment.mainActivity()?.hideLoader()
                fragment.navController().o(InspectFragmentDirections.navAction(14, true))
            }
            4 -> {
                fragment.mainActivity()?.showSnackbarById(R.string.snack_msg_photo_sent_internet_out, false, false)
            }
            5 -> {
                val gallery = (value as DeficiencyItem).gallery
                // A deficiency with no gallery causes no navigation.
                if (gallery != null) {
                    fragment.navController().o(ActionInspectToGallery(gallery))
                }
            }
            else -> {
                // This covers every kind other than 0 to 5, for example kind 6 or -1. The page
                // address ends with the item's id.
                fragment.mainActivity()?.let { activity ->
                    val item = value as DeficiencyItem
                    activity.openCustomTab("https://portal.example/deficiency/${item.id}")
                }
            }
        }
    }
}
