/*
 * Binds one car card to its views. setCar stores the car and marks bit 0x1 dirty, invalidateAll
 * marks bit 0x2, and both request a rebind. executeBindings takes and clears those bits under the
 * object's lock. When either bit is set, it copies the car's title, subtitle, image and inspection
 * flag into the views, picking colours and drawables by whether the car is active. A click on the
 * root layout comes back through handleCallback, which starts selecting the card's car.
 */
package app.ui.binding

import app.binding.ViewBindings
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.ClickHandler
import app.car.db.CarView
import app.callbacks.ClickListener
import app.carlist.CarSelectionCallback
import com.google.android.material.imageview.ShapeableImageView
import androidx.databinding.ViewDataBinding
import com.prirotor.app.R
import androidx.databinding.adapters.TextViewBindingAdapter
import app.ui.adapters.ViewBindingAdapter

/**
 * Slots of the mapped view array go to AvatarBinding in a fixed order; slot 6 is mapped but not
 * passed on.
 */
class ItemCardBinding private constructor(root: View, bindings: Array<Any?>) : AvatarBinding(
        null,
        root,
        bindings[0] as ConstraintLayout,
        bindings[3] as ImageView,
        bindings[2] as ShapeableImageView,
        bindings[1] as ImageView,
        bindings[5] as TextView,
        bindings[4] as TextView
), ClickHandler {
    /**
     * Starts with every bit set; init replaces it with 0x2 through invalidateAll.
     */
    var dirtyFlags: Long = -1L
    val clickListener: ClickListener

    constructor(root: View) : this(root, mapBindings(null, root, 7, null, viewIds))

    init {
        rootLayout.tag = null
        iconView.tag = null
        avatarImage.tag = null
        badgeView.tag = null
        subtitleText.tag = null
        nameText.tag = null
        setRootTag(root)
        // Source id 1 comes back to handleCallback, which does not read it because the card has
        // one clickable view.
        clickListener = ClickListener(this, 1)
        invalidateAll()
    }

    /**
     * Sets the listener's loading flag first. If no car is active, or a different car is, scanning
     * is stopped with a CarSelectionCallback that carries the card's car. If this car is already
     * active, it is selected straight away with null. Without a car or a listener, nothing
     * happens.
     */
    override fun handleCallback(sourceId: Int) {
        val data = viewData
        if (data != null) {
            val actions = data.listener
            if (actions != null) {
                actions.loading.set(true)
                val selected = actions.activeCarStore.getActiveCarId()
                if (selected == null || selected != data.carId) {
                    val action = CarSelectionCallback(actions, data, 0)
                    actions.carSelector.stopScanning(false, action)
                } else {
                    actions.select(data, null)
                }
            }
        }
    }

    /**
     * Bits are copied and cleared under the lock, so a setCar that arrives mid-pass marks a fresh
     * pass instead of being lost. Example: after setCar only 0x1 is set, so the views refresh but
     * the click listener is not reattached; after invalidateAll (0x2) both happen.
     */
    override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        val data = viewData
        var imageUrl: String? = null
        var subtitle: CharSequence? = null
        var needsInspection = false
        var title: CharSequence? = null
        var badgeTint = 0
        var placeholderId = 0
        var subtitleVisible = false
        var subtitleColor = 0
        var titleColor = 0
        if (flags and 3L != 0L) {
            var active = false
            if (data != null) {
                imageUrl = data.imageUrl
                title = data.title
                subtitle = data.subtitle
                needsInspection = data.needsInspection
                active = data.active
            }
            flags = flags or if (active) 680L else 340L
            // A null subtitle hides the subtitle view. A null car leaves every value at its
            // default and takes the inactive choices.
            subtitleVisible = subtitle != null
            badgeTint = if (active) 2131034167 else 2131034145
            placeholderId = if (active) 2131165393 else 2131165392
            titleColor = if (active) ViewDataBinding.getColorFromResource(nameText, 2131034167) else ViewDataBinding.getColorFromResource(nameText, 2131034145)
            subtitleColor = if (active) ViewDataBinding.getColorFromResource(subtitleText, 2131034167) else ViewDataBinding.getColorFromResource(subtitleText, 2131034189)
        }
        if (flags and 2L != 0L) {
            rootLayout.setOnClickListener(clickListener)
        }
        if (flags and 3L != 0L) {
            ViewBindingAdapter.setVisible(iconView, needsInspection)
            ViewBindings.loadImage(avatarImage, imageUrl, placeholderId, true)
            ViewBindingAdapter.setTintedDrawable(badgeView, 2131165409, badgeTint)
            TextViewBindingAdapter.setText(subtitleText, subtitle)
            subtitleText.setTextColor(subtitleColor)
            ViewBindingAdapter.setVisible(subtitleText, subtitleVisible)
            TextViewBindingAdapter.setText(nameText, title)
            nameText.setTextColor(titleColor)
        }
    }

    /**
     * No variable id is accepted here, so the car reaches this binding through setCar.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    /** The card's car, the layout's one variable: the next pass binds it (bit 0x1). */
    fun setCar(car: CarView?) {
        viewData = car
        synchronized(this) {
            dirtyFlags = dirtyFlags or 1L
        }
        requestRebind()
    }

    /**
     * Any dirty bit, including the 0x2 left by init, counts as pending work.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 2L
        }
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return false
    }

    companion object {
        @JvmField
        val viewIds: SparseIntArray = SparseIntArray().apply {
            put(R.id.partner, 6)
        }
    }
}
