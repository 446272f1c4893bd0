/*
 * Shows one intro page of the sign-in screen from an ItemState. setItem or setVariable stores the
 * item and marks it dirty, and executeBindings then copies its title and icon into the views on
 * the next rebind.
 */
package app.ui.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import app.ui.menu.ItemState

/**
 * Binding of intro_text_item, one page of the sign-in screen's intro: its picture and its text.
 * Dirty bits: 0x1 item, 0x2 full rebind.
 */
class IntroTextItemBinding(
    bindingComponent: Any?,
    root: View,
    @JvmField val itemLayout: ConstraintLayout,
    @JvmField val introText: TextView,
    @JvmField val introImage: ImageView
) : ViewDataBinding(bindingComponent, root, 0) {
    @JvmField
    var dirtyFlags = -1L
    private var item: ItemState? = null

    fun setItem(item: ItemState?) {
        this.item = item
        synchronized(this) { dirtyFlags = dirtyFlags or 0x1L }
        requestRebind()
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 0x2L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // A null value passes this check, so the item can be cleared. Any other type is refused
        // with false.
        if (value !is ItemState?) return false
        setItem(value)
        return true
    }

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() {
        val flags = synchronized(this) { dirtyFlags.also { dirtyFlags = 0L } }
        if ((flags and 0x3L) != 0L) {
            introText.text = item?.title
            val icon = item?.iconResId
            // With no item or no icon, the image is cleared so it never keeps a picture from an
            // earlier item.
            if (icon != null) introImage.setImageResource(icon) else introImage.setImageDrawable(null)
        }
    }
}
