/*
 * Binds the reservations screen to its view model: two reservation lists, a message, a refresh
 * button, a swipe-to-refresh container and an included loading layout. executeBindings registers
 * each observable of the view model under a local id, and onFieldChange turns a change of that id
 * into a dirty bit. invalidateAll sets bit 0x80, which runs every first-stage block. Each pass
 * reads only the values whose bits are set, derives visibilities, writes the matching views and
 * then runs the loading binding. A tap on the refresh button returns through handleCallback to
 * start a remote load.
 */
package app.ui.binding

import app.binding.ViewBindings
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callback.ClickHandler
import callback.ClickListener
import databinding.ViewDataBinding
import decoration.SpacingDecoration
import app.car.db.IncludedLayouts
import network.RemoteRepositoryCall
import repository.RepositoryRequest
import text.TextBindingAdapter
import app.reservations.viewmodel.ReservationsLoadCallback
import views.ViewBindingAdapter
import network.execute
import com.prirotor.app.R
import com.prirotor.app.entity.reservation.ReservationItem

class ListScreenBinding private constructor(root: View, bindings: Array<Any?>) : RefreshListBinding(
        null,
        root,
        bindings[5] as RecyclerView,
        bindings[4] as TextView,
        bindings[3] as TextView,
        bindings[2] as ConstraintLayout,
        bindings[8] as TextView,
        bindings[9] as Button,
        bindings[10] as LoadingBinding,
        bindings[7] as RecyclerView,
        bindings[6] as TextView,
        bindings[1] as SwipeRefreshLayout,
        bindings[0] as CoordinatorLayout
), ClickHandler {
    /**
     * Stays null until a pass that has both a view model and bit 0x40 or 0x80 set.
     */
    var pendingBinding: RefreshListener? = null
    /**
     * Local id n marks bit 1 shl n (0x1 to 0x20), and invalidateAll sets 0x80. The field starts
     * with all bits set until init replaces it.
     */
    var dirtyFlags: Long = -1L
    val clickListener: ClickListener

    /**
     * Thirteen slots are mapped. Slot 10 holds the included loading binding, and slots 11 and 12
     * come from viewIds.
     */
    constructor(root: View) : this(root, ViewDataBinding.mapBindings(root, 13, includes, viewIds))

    init {
        approvedList.tag = null
        emptyApprovedText.tag = null
        approvedTitle.tag = null
        contentLayout.tag = null
        messageText.tag = null
        refreshButton.tag = null
        setContainedBinding(loadingView)
        pendingList.tag = null
        pendingTitle.tag = null
        swipeRefresh.tag = null
        rootLayout.tag = null
        setRootTag(root)
        clickListener = ClickListener(this, 1)
        invalidateAll()
    }

    /**
     * Raises loading, which through local id 0 disables the refresh button on the next pass. It
     * then starts a remote request on the view model's repository, with a ReservationsLoadCallback
     * to receive the result. Without a view model the click does nothing.
     */
    override fun handleCallback(sourceId: Int) {
        val viewModel = identity
        if (viewModel != null) {
            viewModel.loading.set(true)
            val callback = ReservationsLoadCallback(viewModel, 1)
            val repository = viewModel.repository
            RemoteRepositoryCall(repository.authorizationProvider, repository.gson).execute(
                    request = RepositoryRequest(repository, 8),
                    callback = callback
            )
        }
    }

    /**
     * Each block runs only when one of its bits is set. Example: a change of pending reservations
     * sets 0x10, which matches 0xd2 and 0xd0. The pending list, its title, the approved title and
     * the empty text are redone, while the message and the button are left alone.
     */
    override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        val viewModel = identity
        var approvedReservations: LiveData<*>? = null
        var loading = false
        var refreshEnabled = false
        var message: CharSequence? = null
        var messageVisible = false
        var pendingVisible = false
        var approvedVisible = false
        var approvedItems: List<*>? = null
        var refreshing = false
        var refreshListener: RefreshListener? = null
        var pendingItems: List<*>? = null
        if (flags and 0xfbL != 0L) {
            if (flags and 0xc1L != 0L) {
                val loadingState = viewModel?.loading
                // Registration under id 0 makes a later change call onFieldChange(0), which sets
                // bit 0x1 through onChangeLoading.
                updateRegistration(0, loadingState)
                loading = loadingState?.get() ?: false
                refreshEnabled = !loading
            }
            if (flags and 0xc2L != 0L) {
                approvedReservations = viewModel?.approvedReservations
                // Data binding observes LiveData only while a lifecycle owner is set, which
                // setLifecycleOwner provides.
                updateLiveDataRegistration(1, approvedReservations)
                approvedItems = approvedReservations?.value as List<*>?
                approvedVisible = approvedItems != null
            }
            if (flags and 0xc8L != 0L) {
                val messageField = viewModel?.message
                updateRegistration(3, messageField)
                message = messageField?.get() as CharSequence?
                messageVisible = message != null
            }
            // One RefreshListener is created on first use and reused on later passes; only its
            // value is updated to the current view model.
            if (flags and 0xc0L != 0L && viewModel != null) {
                var listener = pendingBinding
                if (listener == null) {
                    listener = RefreshListener(5)
                    pendingBinding = listener
                }
                listener.value = viewModel
                refreshListener = listener
            }
            if (flags and 0xd2L != 0L) {
                val pendingReservations = viewModel?.pendingReservations
                updateLiveDataRegistration(4, pendingReservations)
                pendingItems = pendingReservations?.value as List<*>?
                pendingVisible = pendingItems != null
                // Stores the pending result in extra bits for the second stage. 2560 sets 0x200
                // and 0x800 when pending items exist; 1280 sets 0x100 and 0x400 when they do not.
                flags = flags or if (pendingVisible) 2560L else 1280L
            }
            if (flags and 0xe0L != 0L) {
                val refreshingState = viewModel?.refreshing
                updateRegistration(5, refreshingState)
                refreshing = refreshingState?.get() ?: false
            }
        }
        var approvedMissing = false
        // In the second stage, with pending items present (0x200), approved items are re-read to
        // decide whether the empty approved text shows. Without pending items (0x400), only
        // approved visibility is recomputed. The LiveData is registered again because this stage
        // can run when the 0xc2 block did not.
        if (flags and 0x600L != 0L) {
            if (viewModel != null) {
                approvedReservations = viewModel.approvedReservations
            }
            updateLiveDataRegistration(1, approvedReservations)
            if (approvedReservations != null) {
                approvedItems = approvedReservations.value as List<*>?
            }
            approvedMissing = flags and 0x200L != 0L && approvedItems == null
            if (flags and 0x400L != 0L) {
                approvedVisible = approvedItems != null
            }
        }
        // Example: pending present and approved null give approvedMissing true and anyVisible
        // true, so the empty text and the approved title show. No pending items and approved
        // present give approvedMissing false and anyVisible true.
        val listFlags = flags and 0xd2L
        val anyVisible: Boolean
        if (listFlags != 0L) {
            if (!pendingVisible) {
                approvedMissing = false
            }
            anyVisible = if (pendingVisible) true else approvedVisible
        } else {
            approvedMissing = false
            anyVisible = false
        }
        if (flags and 0xc2L != 0L) {
            ViewBindingAdapter.setVisible(approvedList, approvedVisible)
            ViewBindings.bindVariantList(approvedList, approvedItems as List<ReservationItem>?)
        }
        // Runs only after invalidateAll. Both lists get a SpacingDecoration built from the same
        // colour and dimensions, the refresh button gets the click listener, and the loading
        // layout is set to non-overlay mode.
        if (flags and 0x80L != 0L) {
            val approvedList = approvedList
            val approvedDividerColor = ViewDataBinding.getColorFromResource(approvedList, 2131034256)
            val approvedDividerHeight = approvedList.resources.getDimension(2131099816)
            val approvedDividerInset = approvedList.resources.getDimension(2131100488)
            approvedList.addItemDecoration(SpacingDecoration(approvedDividerColor, Math.round(approvedDividerHeight), Math.round(approvedDividerInset), false), -1)
            refreshButton.setOnClickListener(clickListener)
            loadingView.setOverlay(false)
            val pendingList = pendingList
            val pendingDividerColor = ViewDataBinding.getColorFromResource(pendingList, 2131034256)
            val pendingDividerHeight = pendingList.resources.getDimension(2131099816)
            val pendingDividerInset = pendingList.resources.getDimension(2131100488)
            pendingList.addItemDecoration(SpacingDecoration(pendingDividerColor, Math.round(pendingDividerHeight), Math.round(pendingDividerInset), false), -1)
        }
        if (listFlags != 0L) {
            ViewBindingAdapter.setVisible(emptyApprovedText, approvedMissing)
            ViewBindingAdapter.setVisible(approvedTitle, anyVisible)
        }
        if (flags and 0xc8L != 0L) {
            TextBindingAdapter.setText(messageText, message)
            ViewBindingAdapter.setVisible(messageText, messageVisible)
        }
        if (flags and 0xc1L != 0L) {
            refreshButton.isEnabled = refreshEnabled
            loadingView.setLoading(loading)
        }
        if (flags and 0xd0L != 0L) {
            ViewBindingAdapter.setVisible(pendingList, pendingVisible)
            ViewBindings.bindVariantList(pendingList, pendingItems as List<ReservationItem>?)
            ViewBindingAdapter.setVisible(pendingTitle, pendingVisible)
        }
        if (flags and 0xc0L != 0L) {
            ViewBindingAdapter.setOnRefreshListener(swipeRefresh, refreshListener)
        }
        if (flags and 0xe0L != 0L) {
            swipeRefresh.isRefreshing = refreshing
        }
        // The included loading binding runs after this pass, so it sees the loading state set
        // above.
        executeBindingsOn(loadingView)
    }

    /**
     * Pending work in the included loading binding also counts as pending here.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        if (loadingView.hasPendingBindings()) {
            return true
        }
        return false
    }

    /**
     * Bit 0x80 is in every first-stage mask, so the next pass rebinds everything; the include is
     * invalidated as well.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 128L
        }
        loadingView.invalidateAll()
        requestRebind()
    }

    /**
     * Maps local ids 0 to 5 onto bits 0x1 to 0x20. Returning true asks the framework for a rebind;
     * unknown ids and non-zero field ids are ignored.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return when (localFieldId) {
            0 -> onChangeLoading(fieldId)
            1 -> onChangeOrder(fieldId)
            2 -> onChangeSubtitle(fieldId)
            3 -> onChangeProgress(fieldId)
            4 -> onChangeItems(fieldId)
            5 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x20L
                    }
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }

    /**
     * The included binding gets the same owner, so it observes with this screen's lifecycle.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        loadingView.setLifecycleOwner(lifecycleOwner)
    }

    // A field id of 0 means every property of the observable changed.
    fun onChangeSubtitle(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 4L
                return true
            }
        }
        return false
    }

    /**
     * Local id 1, the approved reservations, maps to bit 0x2.
     */
    fun onChangeOrder(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 2L
                return true
            }
        }
        return false
    }

    fun onChangeProgress(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 8L
                return true
            }
        }
        return false
    }

    fun onChangeLoading(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 1L
                return true
            }
        }
        return false
    }

    /**
     * Local id 4, the pending reservations, maps to bit 0x10.
     */
    fun onChangeItems(fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x10L
                return true
            }
        }
        return false
    }

    companion object {
        @JvmField
        val includes: IncludedLayouts = IncludedLayouts(13).apply {
            setIncludes(2, arrayOf("loading"), intArrayOf(10), intArrayOf(2131492939))
        }

        @JvmField
        val viewIds: SparseIntArray = SparseIntArray().apply {
            put(R.id.title_container, 11)
            put(R.id.search_container, 12)
        }
    }
}
