/*
 * Shows a list of WeakViewState items with a layout chosen per row. LabelState items get
 * TYPE_COOL_DOWN and a TitleTextBinding header holder. CooldownButtonState items get TYPE_SWITCH
 * and a SwitchRowBinding2 holder. All other items get TYPE_SETTING and a TextFieldBinding holder.
 * Binding is handed to BaseViewHolder.bind with the item and its position.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.ui.binding.SwitchRowBinding2
import app.ui.binding.TextFieldBinding
import app.ui.binding.TitleTextBinding
import app.ui.edit.CooldownButtonState
import app.ui.edit.LabelState
import app.ui.edit.WeakViewState

/**
 * Адаптер для смешанного списка элементов трёх типов:
 * заголовков, кнопок с кулдауном и остальных элементов.
 */
class CarMixedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The companion's lazy value is built on first access under a lock and then shared by every
     * adapter instance. It comes from a DependencyResolver with index 2.
     */
    companion object {
        private const val TYPE_SETTING      = 3
        private const val TYPE_COOL_DOWN    = 1
        private const val TYPE_SWITCH       = 2
        // DrawableResolver из контейнера зависимостей
        val depResolver by lazy(LazyThreadSafetyMode.SYNCHRONIZED, DependencyResolver(AppSession(1), 2))
    }

    var items: List<WeakViewState>? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A null list makes item null, which passes neither check and yields TYPE_SETTING.
        // LabelState is tested first, so it takes priority over CooldownButtonState.
        val item = items?.get(position)
        if ((item is LabelState)){
            return TYPE_COOL_DOWN
        }
        if (item is CooldownButtonState){
            return TYPE_SWITCH
        }
        return TYPE_SETTING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any viewType other than the two named ones, including TYPE_SETTING, falls to the else
        // branch.
        return when (viewType) {
            TYPE_COOL_DOWN -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, 2131493013, parent, false, null) as TitleTextBinding
                // The header holder's binding is assigned after construction, while both
                // SettingsViewHolder branches receive the adapter and binding through the
                // constructor.
                SettingsHeaderViewHolder(binding).apply { this.binding = binding }
            }

            TYPE_SWITCH -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, 2131493015, parent, false, null) as SwitchRowBinding2
                SettingsViewHolder(this, binding)
            }

            else -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, 2131493014, parent, false, null) as TextFieldBinding
                SettingsViewHolder(this, binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes holders from all three branches extend BaseViewHolder.
        items?.get(position)?.let {
            getItemCount()
            (holder as BaseViewHolder).bind(it, position)
        }
    }
}
