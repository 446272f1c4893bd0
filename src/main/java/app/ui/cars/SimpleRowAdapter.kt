package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.details.DetailState
import app.ui.binding.ItemDetailBinding

/**
 * Адаптер для отображения списка деталей.
 *
 * Создаёт [DetailViewHolder] с биндингом.
 * Заполняет строки через [ItemDetailBinding] в `onBindViewHolder`.
 */
class SimpleRowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Внутренний список элементов. */
    var items: List<DetailState>? = null

    /**
     * Возвращает количество элементов в списке.
     *
     * @return Размер списка или 0, если список не инициализирован.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Создаёт [DetailViewHolder] с инфлейтом макета.
     *
     * @param parent Родительская группа представлений.
     * @param viewType Тип представления (не используется).
     * @return Новый ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context), 2131493021, parent, false, null
        ) as ItemDetailBinding
        // onBindViewHolder reads viewHolder.binding, so it is assigned here before the holder is
        // returned.
        return DetailViewHolder(binding.root).apply { this.binding = binding }
    }

    /**
     * Биндит данные элемента с заданной позицией.
     *
     * @param holder ViewHolder для заполнения.
     * @param position Позиция элемента в списке.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null list binds nothing, and a position past the end of the list throws from get.
        items?.get(position)?.let {
            getItemCount()
            val viewHolder = holder as DetailViewHolder
            val binding = viewHolder.binding
            // Set the item first, then mark it dirty under the binding's lock.
            // executePendingBindings then writes the new values to the views within this call,
            // before RecyclerView shows the reused row.
            binding.item = it
            // помечаем данные изменёнными и запрашиваем перерисовку
            synchronized(binding) {
                binding.dirtyFlags = binding.dirtyFlags or 1L
            }
            binding.notifyPropertyChanged(8)
            binding.requestRebind()
            viewHolder.binding.executePendingBindings()
        }
    }
}
