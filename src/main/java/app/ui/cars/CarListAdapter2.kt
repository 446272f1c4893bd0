/*
 * Shows a nullable list of CarView rows in a RecyclerView through data binding, treating a null
 * list as empty. Each created holder also refreshes a weak reference to the coordinator parent of
 * the list. Each bind that finds a car sets a row click listener that carries that row's car.
 */
package app.ui.cars

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.car.db.CarView
import app.format.findCoordinatorParent
import app.ui.binding.AvatarBinding
import app.ui.binding.ItemCardBinding
import java.lang.ref.WeakReference

class CarListAdapter2 : RecyclerView.Adapter<CarBindingViewHolder>() {
    var items: List<CarView>? = null
    var selectedPosition: Int? = null
    var recyclerRef: WeakReference<View>? = null

    companion object {
        /**
         * Both resolvers are built on first access to value and are then shared by every adapter
         * instance; they differ only in the last constructor argument.
         */
        val resourceText = lazy(DependencyResolver(AppSession(0), 1))
        val drawableResolver = lazy(DependencyResolver(AppSession(0), 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarBindingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutId = 2131492904
        val binding = DataBindingUtil.inflate<AvatarBinding>(inflater, layoutId, parent, false)
        val handlerFlow = parent.findCoordinatorParent()
        // This reference is overwritten for every created holder, and being weak it does not keep
        // the found view alive.
        recyclerRef = WeakReference(handlerFlow as View?)
        return CarBindingViewHolder(this, binding)
    }

    override fun onBindViewHolder(holder: CarBindingViewHolder, position: Int) {
        val carModel = items?.get(position) ?: return
        holder.binding.apply {
            (this as ItemCardBinding).setCar(carModel)
            executePendingBindings()
            rootLayout.setOnClickListener(DispatchingClickListener(0, holder.owner, carModel))
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
