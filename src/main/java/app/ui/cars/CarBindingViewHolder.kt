package app.ui.cars

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AvatarBinding

/**
 * ViewHolder с биндингом и ссылкой на владельца.
 * @property binding Объект [AvatarBinding], содержащий корневое представление.
 */
class CarBindingViewHolder(
    val owner: CarListAdapter2,
    val binding: AvatarBinding
) : RecyclerView.ViewHolder(binding.root)
