/*
 * Shows a nullable list of AgreementItem rows, all with one switch-row layout bound through
 * SwitchRowBinding. onCreateViewHolder stores the inflated binding on an AgreementViewHolder.
 * onBindViewHolder sets the item, marks the binding dirty, requests a rebind and executes pending
 * bindings at once. Assigning items does not notify the RecyclerView by itself.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.agreements.AgreementItem
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.ui.binding.SwitchRowBinding

/**
 * Адаптер для списка соглашений.
 *
 * @property items Список элементов [AgreementItem].
 */
class CarListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<AgreementItem>? = null

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context), 2131492895, parent, false, null
        ) as SwitchRowBinding
        // The binding is attached after construction, so binding a row depends on every holder
        // having come from this method.
        return AgreementViewHolder(binding.root).apply { this.binding = binding }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null list leaves the holder untouched. The cast assumes only AgreementViewHolder
        // instances reach this adapter.
        items?.get(position)?.let {
            getItemCount()
            val viewHolder = holder as AgreementViewHolder
            val binding = viewHolder.binding
            binding.item = it
            // помечаем данные изменёнными и запрашиваем перерисовку
            synchronized(binding) {
                // The flag is changed under a lock on the binding so concurrent writers using the
                // same lock do not lose bits.
                binding.dirtyFlags = binding.dirtyFlags or 1L
            }
            binding.notifyPropertyChanged(8)
            binding.requestRebind()
            viewHolder.binding.executePendingBindings()
        }
    }
}
