package app.ui.cars

import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ItemDetailBinding
import app.ui.binding.PhotoItemBinding
import app.ui.binding.SwitchRowBinding
import app.ui.binding.TextFieldBinding
import app.ui.edit.PhotoItem
import app.ui.edit.WeakViewState
import details.DetailState
import java.lang.ref.WeakReference

// The row bindings' variables and views under the names the adapters and view holders use.

/** The agreement a switch row shows (its view-model variable). */
internal var SwitchRowBinding.item: agreement.AgreementItem?
    get() = mViewModel
    set(value) { mViewModel = value }

internal var SwitchRowBinding.dirtyFlags: Long
    get() = mDirtyFlags
    set(value) { mDirtyFlags = value }

/** The detail a detail row shows. */
internal var ItemDetailBinding.item: DetailState?
    get() = detail
    set(value) { detail = value }

internal var ItemDetailBinding.dirtyFlags: Long
    get() = dirtyStatus
    set(value) { dirtyStatus = value }

/** Shows an inspection photo: bound again on the next pass. */
internal fun PhotoItemBinding.setPhoto(value: PhotoItem?) {
    mViewModel = value
    invalidateAll()
}

/** The row view a settings item is shown in at the moment. */
internal var WeakViewState.viewRef: WeakReference<Any?>
    get() = view
    set(value) { view = value }

internal val TextFieldBinding.settingTitle: EditText get() = valueView
internal val TextFieldBinding.rootLayout: ConstraintLayout get() = scrollTarget

/** The settings rows' drawable resolver, resolved once from the container. */
internal val CarMixedAdapter.Companion.dependencyLazy: Lazy<Any> get() = lazyOf(depResolver)
