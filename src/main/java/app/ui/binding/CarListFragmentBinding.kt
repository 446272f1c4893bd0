/*
 * Binds the car list screen to a view model: a search input, a swipe-to-refresh layout, a results
 * RecyclerView and a contained toolbar binding. Each observable the binding registers owns one bit
 * in dirtyFlags. onFieldChange sets that bit through the onChange methods. executeBindings takes
 * and clears the bits under a lock, then rereads and reapplies only the views whose masks they
 * hit. invalidateAll sets bit 0x400, which every mask in executeBindings contains, so the first
 * pass also runs the one-time setup of the search icon, text watcher, list spacing and toolbar
 * expansion. The contained binding is invalidated, checked for pending work, given the lifecycle
 * owner and executed together with this one.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.lang.ref.WeakReference
import app.ui.adapters.ViewBindingAdapter
import app.ui.cars.CarListAdapter2
import app.car.db.CarView
import app.ui.common.SpacingDecoration
import androidx.databinding.ViewDataBinding
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.ViewDataBinding.IncludedLayouts
import androidx.databinding.adapters.TextViewBindingAdapter
import app.format.tintDrawable
import app.logging.AppLogger
import app.observable.value
import com.prirotor.app.R
import listeners.EditorActionListener
import listeners.ScrollListener
import viewmodels.PagingListener

/**
 * The private constructor receives the slot array filled by mapBindings: slots 1 to 5 go to the
 * superclass as views and the included binding, and slot 0 holds the root CoordinatorLayout.
 */
class CarListFragmentBinding private constructor(
    root: View,
    bindings: Array<Any?>
) : SearchBinding(
    null,
    root,
    bindings[2] as EditText,
    bindings[3] as RecyclerView,
    bindings[5] as LoadingBinding,
    bindings[4] as FrameLayout,
    bindings[1] as SwipeRefreshLayout
) {

    /**
     * mapBindings walks the root into 11 slots. INCLUDES places the binding of the layout included
     * at slot 4 into slot 5, and VIEWS_WITH_IDS puts views found by id into slots 6 to 10.
     */
    constructor(root: View) : this(root, mapBindings(null, root, 11, INCLUDES, VIEWS_WITH_IDS))

    companion object {
        // The size 11 matches the slot count passed to mapBindings, so the include can be recorded
        // against slot 4.
        private val INCLUDES = IncludedLayouts(11)

        @JvmField
        val VIEWS_WITH_IDS: SparseIntArray

        init {
            INCLUDES.setIncludes(4, arrayOf("loading"), intArrayOf(5), intArrayOf(2131492939))
            VIEWS_WITH_IDS = SparseIntArray()
            // These views have no binding expression of their own, so they are located by id
            // rather than by tag.
            VIEWS_WITH_IDS.put(R.id.contentFrame, 6)
            VIEWS_WITH_IDS.put(R.id.listContainer, 7)
            VIEWS_WITH_IDS.put(R.id.scrollView, 8)
            VIEWS_WITH_IDS.put(R.id.appBar, 9)
            VIEWS_WITH_IDS.put(R.id.filterView, 10)
        }
    }

    /**
     * Created on the first pass that binds a non-null view model and reused afterwards; later
     * passes only replace its value.
     */
    @JvmField
    var refreshListener: RefreshListener? = null

    // listeners
    @JvmField
    val mCallback25: SearchTextListener = SearchTextListener(this, 15)

    // property change tracker
    @JvmField
    var dirtyFlags = -1L

    /**
     * Slot 0 (loadingState) maps to bit 0x1. Only fieldId 0, a change of the whole value, marks
     * it, and any other id is reported as no change. Every onChange method here follows this
     * pattern with bit 1 shl its slot, e.g. slot 5 gives 0x20.
     */
    fun onChangeLoadingState(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b1L
            }
            return true
        }
        return false
    }

    fun onChangeSearchAction(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b100000L
            }
            return true
        }
        return false
    }

    fun onChangeSearchVisible(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b10000000L
            }
            return true
        }
        return false
    }

    override fun executeBindings() {
        var dirtyFlags: Long
        // Taking and zeroing the flags in one locked step means a change reported while this pass
        // runs sets a fresh bit and is bound on the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0.toLong()
        }
        val vm = viewModel
        // Each mask is one observable's bit plus 0x200 and 0x400. A loadingState change sets 0x1,
        // and 0x1 and 0x601 is non-zero, so only this read and the setLoading call near the end
        // run. Re-registering picks up a different LiveData instance if the view model swapped it.
        val loading = if (dirtyFlags and 0x601L != 0L) {
            val loadingState = vm?.loadingState
            updateLiveDataRegistration(0, loadingState)
            loadingState?.value ?: false
        } else {
            false
        }
        var carList: List<*>? = null
        var totalCars = 0
        // The list and its total come from two LiveData objects under one mask, so a change to
        // either rebinds the adapter with both values. A missing LiveData or view model gives a
        // null list and a total of 0.
        if (dirtyFlags and 0x612L != 0L) {
            val carListData = vm?.carListData
            val carListLive = vm?.carList
            updateLiveDataRegistration(1, carListData)
            updateLiveDataRegistration(4, carListLive)
            val allCars = carListData?.value as List<*>?
            carList = carListLive?.value as List<*>?
            totalCars = allCars?.size ?: 0
        }
        var scrollListener: PagingListener? = null
        var refreshListener: RefreshListener? = null
        // With no view model both listeners stay null, so the refresh layout below is given a null
        // listener.
        if (dirtyFlags and 0x600L != 0L && vm != null) {
            scrollListener = vm.scrollListener
            refreshListener = this.refreshListener
            if (refreshListener == null) {
                refreshListener = RefreshListener(2)
                this.refreshListener = refreshListener
            }
            refreshListener.value = vm
        }
        val searchFocused = if (dirtyFlags and 0x608L != 0L) {
            val searchFocus = vm?.searchFocus
            updateLiveDataRegistration(3, searchFocus)
            // A missing focus value unboxes to false.
            ViewDataBinding.safeUnbox(searchFocus?.value as Boolean?)
        } else {
            false
        }
        val searchAction = if (dirtyFlags and 0x620L != 0L) {
            val action = vm?.searchAction
            updateLiveDataRegistration(5, action)
            action
        } else {
            null
        }
        val searchText = if (dirtyFlags and 0x640L != 0L) {
            val searchTextField = vm?.searchText
            updateRegistration(6, searchTextField)
            searchTextField?.value as CharSequence?
        } else {
            null
        }
        val searchVisible = if (dirtyFlags and 0x680L != 0L) {
            val searchVisibleField = vm?.searchVisible
            updateRegistration(7, searchVisibleField)
            searchVisibleField?.value ?: false
        } else {
            false
        }
        var refreshing = false
        var refreshEnabled = false
        // The input's enabled state is the inverse of the refreshing flag, so the search input is
        // disabled while the spinner shows.
        if (dirtyFlags and 0x700L != 0L) {
            val refreshingField = vm?.refreshing
            updateRegistration(8, refreshingField)
            refreshing = refreshingField?.value ?: false
            refreshEnabled = !refreshing
        }
        if (dirtyFlags and 0x640L != 0L) {
            TextViewBindingAdapter.setText(searchInput, searchText)
        }
        if (dirtyFlags and 0x700L != 0L) {
            searchInput.isEnabled = refreshEnabled
            refreshLayout.isRefreshing = refreshing
        }
        if (dirtyFlags and 0x608L != 0L) {
            ViewBindingAdapter.setFocused(searchInput, searchFocused)
        }
        if (dirtyFlags and 0x680L != 0L) {
            ViewBindingAdapter.setVisible(searchInput, searchVisible)
        }
        if (dirtyFlags and 0x400L != 0L) {
            // one-time setup: search icon, text watcher, list divider and loading overlay
            val searchInput = searchInput
            val drawable = AppCompatResources.getDrawable(searchInput.context, 2131165464)
            // If the drawable cannot be loaded, the input gets no start icon.
            val tinted = if (drawable != null) tintDrawable(2131034189, searchInput.context, drawable) else null
            searchInput.setCompoundDrawablesWithIntrinsicBounds(tinted, null, null, null)
            searchInput.addTextChangedListener(mCallback25)
            val list = resultList
            val dividerColor = ViewDataBinding.getColorFromResource(list, 2131034256)
            val dimension = resultList.resources.getDimension(2131099816)
            val dimension1 = resultList.resources.getDimension(2131100488)
            // An index of -1 appends the decoration after any the list already has.
            list.addItemDecoration(SpacingDecoration(dividerColor, Math.round(dimension), Math.round(dimension1), false), -1)
            toolbar.setExpanded(true)
        }
        if (dirtyFlags and 0x620L != 0L) {
            // The current action, even a null one, is wrapped in a new EditorActionListener
            // whenever its bit is dirty.
            searchInput.setOnEditorActionListener(EditorActionListener(searchAction))
        }
        if (dirtyFlags and 0x600L != 0L) {
            // A scroll listener is attached only when the view model supplies one.
            if (scrollListener != null) {
                resultList.addOnScrollListener(ScrollListener(scrollListener, 0))
            }
            ViewBindingAdapter.setOnRefreshListener(refreshLayout, refreshListener)
        }
        if (dirtyFlags and 0x612L != 0L) {
            val list = resultList
            AppLogger.instance.debug("bindCars data?.size: ${carList?.size}, totalCars: $totalCars")
            // A layout manager the list already has is kept; one is created only when none is set.
            if (list.layoutManager == null) {
                list.layoutManager = LinearLayoutManager(list.context)
            }
            // The adapter is created once. Later passes reuse it, replace its items and total, and
            // redraw every row with notifyDataSetChanged.
            if (list.adapter !is CarListAdapter2) {
                val adapter = CarListAdapter2()
                adapter.items = carList as List<CarView>?
                adapter.selectedPosition = totalCars
                adapter.recyclerRef = WeakReference(null)
                list.adapter = adapter
            } else {
                val adapter = list.adapter as? CarListAdapter2
                if (adapter != null) {
                    adapter.items = carList as List<CarView>?
                    adapter.selectedPosition = totalCars
                    adapter.notifyDataSetChanged()
                }
            }
        }
        if (dirtyFlags and 0x601L != 0L) {
            toolbar.setLoading(loading)
        }
        // Runs the contained binding's own pending work as part of this pass.
        executeBindingsOn(toolbar)
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    /**
     * Pending work in the contained binding also counts as pending here.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) return true
        }
        return if (toolbar.hasPendingBindings()) true else false
    }

    /**
     * Setting only 0x400 is enough, since every mask in executeBindings contains it; the contained
     * binding is invalidated too before the rebind is scheduled.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0b10000000000L
        }
        toolbar.invalidateAll()
        requestRebind()
    }

    /**
     * A change in registration slot N goes to the handler that sets bit 1 shl N. Slot 8
     * (refreshing) is handled inline with bit 0x100, and unknown slots report no change.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> return onChangeLoadingState(fieldId)
            1 -> return onChangeCarListData(fieldId)
            2 -> return onChangeAppBar(fieldId)
            3 -> return onChangeSearchFocus(fieldId)
            4 -> return onChangeCarList(fieldId)
            5 -> return onChangeSearchAction(fieldId)
            6 -> return onChangeSearchText(fieldId)
            7 -> return onChangeSearchVisible(fieldId)
            8 -> {
                var changed = false
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0b100000000L
                        changed = true
                    }
                }
                return changed
            }
        }
        return false
    }

    /**
     * The contained binding gets the same owner, so its LiveData is observed over the same
     * lifecycle.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        toolbar.setLifecycleOwner(lifecycleOwner)
    }

    fun onChangeAppBar(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b100L
            }
            return true
        }
        return false
    }

    fun onChangeCarListData(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b10L
            }
            return true
        }
        return false
    }

    fun onChangeSearchText(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b1000000L
            }
            return true
        }
        return false
    }

    fun onChangeCarList(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b10000L
            }
            return true
        }
        return false
    }

    fun onChangeSearchFocus(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0b1000L
            }
            return true
        }
        return false
    }

    /**
     * The property initializers above run before this block, so dirtyFlags starts at -1 and is
     * then replaced by invalidateAll's 0x400. Clearing the view tags removes the markers
     * mapBindings read, and setContainedBinding links the included binding to this one.
     */
    init {
        this.searchInput.tag = null
        this.resultList.tag = null
        val toolbar = this.toolbar
        if (toolbar != null) {
            setContainedBinding(toolbar)
        }
        this.contentFrame.tag = null
        this.refreshLayout.tag = null
        (bindings[0] as CoordinatorLayout).tag = null
        setRootTag(root)
        invalidateAll()
    }
}
