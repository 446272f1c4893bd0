/*
 * Binds an ItemState into one of three generated data-binding classes, and kind decides which cast
 * is used. Each path works the same way: it sets the item, marks the binding dirty, notifies the
 * property, requests a rebind, and then executes pending bindings so the row shows the new item at
 * once. The holder's kind must match the binding's real class, or the cast throws
 * ClassCastException.
 */
package app.ui.cars

import androidx.recyclerview.widget.RecyclerView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.ui.binding.ClickableItemBinding
import app.ui.binding.ItemClickableBinding
import app.ui.binding.ItemCompactBinding
import app.ui.menu.ItemState

/**
 * ViewHolder пункта списка действий.
 * По значению [kind] определяет тип binding и вызывает соответствующий метод.
 */
class ActionViewHolder(
    binding: ViewDataBinding,
    val kind: Int
) : RecyclerView.ViewHolder(binding.root) {

    var binding: ViewDataBinding = binding

    private fun bindPrimary(item: ItemState) {
        val b = binding as ClickableItemBinding
        b.item = item
        // помечаем данные изменёнными и запрашиваем перерисовку
        synchronized(b) {
            // The flag is changed under a lock on the binding object, so other writers that use
            // the same lock cannot lose bits in this read-modify-write.
            b.dirtyFlags = b.dirtyFlags or 1L
        }
        b.notifyPropertyChanged(8)
        b.requestRebind()
        (binding as ClickableItemBinding).executePendingBindings()
    }

    private fun bindSecondary(item: ItemState) {
        val b = binding as ItemClickableBinding
        b.item = item
        synchronized(b) {
            b.dirtyStatus = b.dirtyStatus or 1L
        }
        b.notifyPropertyChanged(8)
        b.requestRebind()
        (binding as ItemClickableBinding).executePendingBindings()
    }

    /**
     * Kind 0 uses ClickableItemBinding and kind 1 uses ItemClickableBinding. Every other value
     * uses ItemCompactBinding, which is the kind 2 that CarActionAdapter creates.
     */
    fun bindItem(item: ItemState) {
        when (kind) {
            0 -> bindPrimary(item)
            1 -> bindSecondary(item)
            else -> {
                val b = binding as ItemCompactBinding
                b.item = item
                synchronized(b) {
                    b.dirtyStatus = b.dirtyStatus or 1L
                }
                b.notifyPropertyChanged(8)
                b.requestRebind()
                (binding as ItemCompactBinding).executePendingBindings()
            }
        }
    }
}
