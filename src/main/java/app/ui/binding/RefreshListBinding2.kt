/*
 * Binds a pull-to-refresh list screen to a view model. A LiveData list is handed to a RecyclerView
 * through bindListAdapter, and observable flags drive the empty view, the refresh spinner, an
 * action button and an included loading layout. Observables registered under local ids 0, 2, 3 and
 * 4 set dirty bits 0x1, 0x4, 0x8 and 0x10, and invalidateAll sets 0x40 for a full pass.
 * executeBindings takes and clears the bits under the lock, re-reads the matched groups and
 * updates only their views. The button's click goes through handleCallback, which raises the
 * new-link loading flag and starts a repository request for the current item id.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.ClickHandler
import app.callbacks.ClickListener
import app.car.db.IncludedLayouts
import app.binding.ViewBindings
import app.screen.defects.DefectsViewModelCallback
import com.prirotor.app.R
import databinding.BindingUtils
import decoration.SpacingDecoration
import viewbinding.ViewBindingAdapter
import app.observable.value
import app.ui.edit.CardState

/**
 * Slots 0 to 6 of os are the root coordinator, the screen's views and the included loading
 * binding. Slots 7 and 8 come from sViewsWithIds and get no field here.
 */
class RefreshListBinding2 private constructor(  view: View,   os: Array<out Any>
) : ListScreenBinding2(
        null,
        view,
         os[2] as ConstraintLayout ,
         os[3] as TextView ,
         os[4] as RecyclerView ,
         os[1] as SwipeRefreshLayout ,
         os[5] as Button ,
        // containedBinding
os[6] as LoadingBinding
), ClickHandler {
    /**
     * Cached refresh listener. It is created on the first bind that has a view model and reused
     * afterwards, with its value pointed at the current view model.
     */
    @JvmField
    var dataLoadingBinding: RefreshListener? = null

    /**
     * Holds one bit per local id plus 0x40 for a full rebind. Every read and write of it in this
     * class happens inside synchronized(this).
     */
    @JvmField
    var dirtyFlags: Long = -1

    /**
     * The single click source, id 1. handleCallback does not check the id.
     */
    @JvmField
    val clickCallback = ClickListener(this, 1)

    /**
     * 9 is the number of view slots, the same size given to includedLayouts.
     */
    constructor(view: View) : this(view, BindingUtils.mapBindings(view, 9, includedLayouts, sViewsWithIds))

    /**
     * Clears the tags mapBindings used to find the views, registers the loading binding, and
     * schedules the first full bind.
     */
    init {
        mboundView1!!.tag = null
        mboundView2!!.tag = null
        mboundView4!!.tag = null
        mboundView5!!.tag = null
        mboundView6!!.tag = null
        setContainedBinding(binding9)
        (os[0] as CoordinatorLayout).tag = null
        setRootTag(view)
        invalidateAll()
    }

    /**
     * Does nothing without a view model or a non-null itemId.
     */
    override fun handleCallback(sourceId: Int) {
        val viewModel = this.viewModel
        if (viewModel != null) {
            val id = viewModel.itemId.value as Long?
            if (id != null) {
                // The new-link fetch has its own flag, which its callback clears.
                viewModel.newLinkLoadingState.set(true)
                val idValue: Long = id
                val callback = DefectsViewModelCallback(viewModel, 1)
                viewModel.repository.request(idValue, callback)
            }
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return if (binding9!!.hasPendingBindings()) {
            true
        } else false
    }

    override fun invalidateAll() {
        synchronized(this) {
            // 0x40 is contained in every group mask, so it forces a full pass that includes the
            // one-time setup.
            dirtyFlags = 0x40
        }
        binding9!!.invalidateAll()
        requestRebind()
    }

    /**
     * Ids as registered in executeBindings: 0 defectsList, 2 emptyState, 3 loadingState, 4
     * newLinkLoadingState. A change with fieldId 0 sets bit 1 shl id; anything else returns false.
     */
    override fun onFieldChange(localFieldId: Int, fieldId: Int, `object`: Any?): Boolean {
        when (localFieldId) {
            0 -> return onChangeListData(fieldId)
            1 -> return onChangeViewModelLoading(fieldId)
            2 -> return onChangeLoadingFlag(fieldId)
            3 -> return onChangeRefreshing(fieldId)
            4 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x10
                    }
                    return true
                }
                return false
            }
        }
        return false
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        // The loading binding gets the same owner so that its observers follow the same lifecycle.
        binding9!!.setLifecycleOwner(lifecycleOwner)
    }

    fun onChangeViewModelLoading(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x2
            }
            return true
        }
        return false
    }

    fun onChangeListData(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x1
            }
            return true
        }
        return false
    }

    fun onChangeRefreshing(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x8
            }
            return true
        }
        return false
    }

    fun onChangeLoadingFlag(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x4
            }
            return true
        }
        return false
    }

    /**
     * Takes and clears the dirty bits under the lock, re-reads each observable group whose mask
     * matches, then writes only the views that depend on those groups.
     */
    override fun executeBindings() {
        var className: Long = 0
        synchronized(this) {
            className = dirtyFlags
            dirtyFlags = 0
        }
        val viewModel = this.viewModel
        val list: List<*>?
        val emptyValue: Boolean
        val notEmpty: Boolean
        var pendingBinding: RefreshListener?
        val loadingValue: Boolean
        val notLoading: Boolean
        val refreshingValue: Boolean
        // This mask is the union of the group masks below. When none of them is hit, everything
        // stays null or false.
        if (className and 0x7DL != 0L) {

            if (className and 0x61L != 0L) {
                val defectsList = viewModel?.defectsList
                updateLiveDataRegistration(0, defectsList)
                list = defectsList?.value as List<*>?
            } else {
                list = null
            }

            if (className and 0x64L != 0L) {
                val emptyState = viewModel?.emptyState
                updateRegistration(2, emptyState)
                emptyValue = emptyState?.value ?: false
                // notEmpty is the inverse, so after a bind that touches 0x64 exactly one of the
                // empty view and the list is visible.
                notEmpty = !emptyValue
            } else {
                emptyValue = false
                notEmpty = false
            }

            // The listener is created only once and reused. Its value is updated so that a refresh
            // reaches the current view model.
            if (className and 0x60L != 0L && viewModel != null) {
                pendingBinding = this.dataLoadingBinding
                if (pendingBinding == null) {
                    pendingBinding = RefreshListener(3)
                    dataLoadingBinding = pendingBinding
                }
                pendingBinding.value = viewModel
            } else {
                pendingBinding = null
            }

            if (className and 0x68L != 0L) {
                val loadingState = viewModel?.loadingState
                updateRegistration(3, loadingState)
                loadingValue = loadingState?.value ?: false
                // While loading, the button is disabled and the loading layout shows the loading
                // state.
                notLoading = !loadingValue
            } else {
                loadingValue = false
                notLoading = false
            }

            if (className and 0x70L != 0L) {
                val newLinkLoadingState = viewModel?.newLinkLoadingState
                updateRegistration(4, newLinkLoadingState)
                refreshingValue = newLinkLoadingState?.value ?: false
            } else {
                refreshingValue = false
            }
        } else {
            list = null
            pendingBinding = null
            refreshingValue = false
            emptyValue = false
            notEmpty = false
            loadingValue = false
            notLoading = false
        }
        if (className and 0x64L != 0L) {
            ViewBindingAdapter.setVisible(this.mboundView2, emptyValue)
            ViewBindingAdapter.setVisible(this.mboundView4, notEmpty)
        }
        if (className and 0x61L != 0L) {
            ViewBindings.bindListAdapter(this.mboundView4, list as List<CardState>?)
        }
        if (className and 0x40L != 0L) {
            val recyclerView = this.mboundView4
            val color = BindingUtils.getColorFromResource(recyclerView, 2131034256)
            val dimension = mboundView4.resources.getDimension(R.dimen.gap_medium_plus)
            val dimension1 = mboundView4.resources.getDimension(R.dimen.margin_extra_large)
            // Rounding turns the dimensions into whole pixels, so 12.6 becomes 13. Index -1
            // appends the decoration after any existing ones.
            recyclerView.addItemDecoration(
                SpacingDecoration(color, Math.round(dimension), Math.round(dimension1), false), -1
            )
            // The click listener and the overlay flag are set only on a full rebind.
            this.mboundView6.setOnClickListener(clickCallback)
            this.binding9!!.setOverlay(false)
        }
        if (className and 0x60L != 0L) {
            // The refresh listener is attached only when the view model part of the mask changes.
            ViewBindingAdapter.setOnRefresh(this.mboundView5, pendingBinding)
        }
        if (className and 0x70L != 0L) {
            // Follows newLinkLoadingState, which handleCallback sets before starting its request.
            this.mboundView5.isRefreshing = refreshingValue
        }
        if (className and 0x68L != 0L) {
            this.mboundView6.isEnabled = notLoading
            this.binding9!!.setLoading(loadingValue)
        }

        // The loading binding runs its own pending bindings after this binding's views are set.
        executeBindingsOn(binding9!!)
    }

    companion object {
        @JvmField
        val includedLayouts: IncludedLayouts = IncludedLayouts(9)

        @JvmField
        val sViewsWithIds: SparseIntArray = SparseIntArray()

        init {
            // Root index 2 includes the loading layout into slot 6.
            includedLayouts.setIncludes(
                2,
                arrayOf("loading"),
                intArrayOf(6),
                intArrayOf(2131492939)
            )
            // These ids get slots 7 and 8 in the mapBindings array but no typed field.
            sViewsWithIds.put(R.id.loading, 7)
            sViewsWithIds.put(R.id.emptyText, 8)
        }
    }


}
