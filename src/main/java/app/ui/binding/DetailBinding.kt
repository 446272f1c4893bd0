/*
 * Binds a view model's observable fields and live data to the views of a layout and to two
 * included bindings, and sends six button clicks back to the view model. Change notifications
 * arrive through onFieldChange, which sets one bit per registration slot in dirtyFlags under a
 * lock, while invalidateAll sets a single full-rebind bit instead. executeBindings takes and
 * clears those bits, re-reads and re-registers only the sources whose bits are set, adds derived
 * bits for the loading, muted and missing-car branches, and pushes the results to views and
 * bottomSheet. It then runs the pending bindings of header and bottomSheet, and the companion
 * tables must be filled before the secondary constructor maps the view into 22 slots.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Placeholder
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import app.api.RequestRunner
import app.binding.util.BaseDataBinding
import app.car.db.IncludedLayouts
import app.car.db.VehicleProfile
import app.car.lambdas.CarRepositoryCall
import app.carinfo.CarResponseCallback
import app.carinfo.d
import app.observable.value
import app.ui.adapter.ViewBindingAdapter
import app.ui.adapter.text.TextBindingAdapter
import app.ui.click.ClickHandler
import app.ui.click.ClickListener
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Each superclass argument is a fixed slot of the mapped array, so slot numbers here must match
 * the companion tables: slot 14 holds the bottom sheet binding, slot 13 the loading binding and
 * slot 0 the root CoordinatorLayout.
 */
class DetailBinding private constructor(view: View, bindings: Array<Any?>) : MainScreenBinding(
        null,
        view,
        bindings[14] as BottomsheetBinding,
        bindings[6] as Button,
        bindings[1] as ProgressBar,
        bindings[12] as TextView,
        bindings[11] as ConstraintLayout,
        bindings[13] as LoadingBinding,
        bindings[3] as FrameLayout,
        bindings[4] as ConstraintLayout,
        bindings[16] as FrameLayout,
        bindings[10] as Button,
        bindings[21] as Placeholder,
        bindings[8] as Button,
        bindings[0] as CoordinatorLayout,
        bindings[5] as TextView,
        bindings[2] as FloatingActionButton,
        bindings[9] as Button,
        bindings[7] as Button), ClickHandler {

    // The view array is mapped once and shared by all constructor arguments
    constructor(view: View) : this(view, BaseDataBinding.mapBindings(view, 22, includedLayouts, viewsWithIds))

    /**
     * Starts with every bit set, so hasPendingBindings reports true until the init block's
     * invalidateAll replaces the value with the single full-rebind bit 0x80000.
     */
    var dirtyFlags: Long = -1L
    
    /**
     * The ids passed to these listeners in init, 1 to 6, are the sourceId values that onClick
     * dispatches on, so an id and its when branch must change together.
     */
    val callback3: ClickListener
    val callback1: ClickListener
    val callback5: ClickListener
    val callback4: ClickListener
    val callback6: ClickListener
    val callback2: ClickListener
    
    /**
     * Runs after the superclass has taken its views from the mapped array and registers the two
     * included bindings as children so they share this binding's lifecycle and rebinding.
     */
    init {
        setContainedBinding(bottomSheet)
        // Clears the tags left on the mapped views, and setRootTag below marks the root view with
        // this binding.
        this.retryButton.setTag(null)
        this.progressBar.setTag(null)
        this.messageText.setTag(null)
        this.contentLayout.setTag(null)
        setContainedBinding(header)
        this.fragmentContainer.setTag(null)
        this.rootLayout.setTag(null)
        this.skipButton.setTag(null)
        this.cancelButton.setTag(null)
        this.actionButton.setTag(null)
        this.titleText.setTag(null)
        this.addButton.setTag(null)
        this.saveButton.setTag(null)
        this.deleteButton.setTag(null)
        setRootTag(view)
        // listeners
        callback3 = ClickListener(this, 3)
        callback1 = ClickListener(this, 1)
        callback5 = ClickListener(this, 5)
        callback4 = ClickListener(this, 4)
        callback6 = ClickListener(this, 6)
        callback2 = ClickListener(this, 2)
        // Called last so the first bind reads every source; the listeners must already be
        // assigned, because the full-rebind branch of executeBindings attaches them.
        invalidateAll()
    }
    
    /**
     * Replaces any pending bits instead of combining with them, which loses nothing because every
     * read mask in executeBindings includes 0x80000; the included bindings are invalidated too and
     * a rebind is scheduled.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x80000
        }
        header.invalidateAll()
        bottomSheet.invalidateAll()
        requestRebind()
    }
    
    /**
     * The own flags are checked under the lock first, then each included binding, so a change
     * pending only inside header or bottomSheet still counts as pending here.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        if (header.hasPendingBindings()) {
            return true
        }
        if (bottomSheet.hasPendingBindings()) {
            return true
        }
        return false
    }
    
    /**
     * Passes the owner on to both included bindings as well, so live data registered inside them
     * is observed against the same lifecycle as this binding's own registrations.
     */
    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        header.setLifecycleOwner(lifecycleOwner)
        bottomSheet.setLifecycleOwner(lifecycleOwner)
    }
    
    /**
     * Each onChangeFieldN handler accepts only fieldId 0 and sets the bit 1 shl N for its
     * registration slot under the lock; for example slot 12 sets 0x1000, which executeBindings
     * tests through the mask 0xc1000 before re-reading hasDataFlag. A false return reports that no
     * bit was set.
     */
    fun onChangeField0(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x1
            }
            return true
        }
        return false
    }
    fun onChangeField3(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x8
            }
            return true
        }
        return false
    }
    fun onChangeField2(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x4
            }
            return true
        }
        return false
    }
    fun onChangeField12(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x1000
            }
            return true
        }
        return false
    }
    fun onChangeField9(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x200
            }
            return true
        }
        return false
    }
    fun onChangeField14(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x4000
            }
            return true
        }
        return false
    }
    fun onChangeField10(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x400
            }
            return true
        }
        return false
    }
    fun onChangeField8(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x100
            }
            return true
        }
        return false
    }
    fun onChangeField15(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x8000
            }
            return true
        }
        return false
    }
    fun onChangeField1(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x2
            }
            return true
        }
        return false
    }
    fun onChangeField11(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x800
            }
            return true
        }
        return false
    }
    fun onChangeField4(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x10
            }
            return true
        }
        return false
    }
    fun onChangeField7(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x80
            }
            return true
        }
        return false
    }
    fun onChangeField6(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x40
            }
            return true
        }
        return false
    }
    fun onChangeField16(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x10000
            }
            return true
        }
        return false
    }
    fun onChangeField13(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x2000
            }
            return true
        }
        return false
    }
    fun onChangeField5(index: Int): Boolean {
        if (index == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x20
            }
            return true
        }
        return false
    }
    
    /**
     * localFieldId is the slot number given to updateRegistration or updateLiveDataRegistration in
     * executeBindings, so a slot number, its handler and its bit must stay in step.
     */
    override fun onFieldChange(localFieldId: Int, fieldId: Int, `object`: Any?): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeField0(fieldId)
            }
            1 -> {
                return onChangeField1(fieldId)
            }
            2 -> {
                return onChangeField2(fieldId)
            }
            3 -> {
                return onChangeField3(fieldId)
            }
            4 -> {
                return onChangeField4(fieldId)
            }
            5 -> {
                return onChangeField5(fieldId)
            }
            6 -> {
                return onChangeField6(fieldId)
            }
            7 -> {
                return onChangeField7(fieldId)
            }
            8 -> {
                return onChangeField8(fieldId)
            }
            9 -> {
                return onChangeField9(fieldId)
            }
            10 -> {
                return onChangeField10(fieldId)
            }
            11 -> {
                return onChangeField11(fieldId)
            }
            12 -> {
                return onChangeField12(fieldId)
            }
            13 -> {
                return onChangeField13(fieldId)
            }
            14 -> {
                return onChangeField14(fieldId)
            }
            15 -> {
                return onChangeField15(fieldId)
            }
            16 -> {
                return onChangeField16(fieldId)
            }
            // Slot 17 holds loadingFlag and is handled inline with bit 0x20000, which the loading
            // mask 0xe0200 covers.
            17 -> {
                var changed = false
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x20000
                        changed = true
                    }
                }
                return changed
            }
        }
        // Slot numbers outside 0 to 17 set no bit, and the false result reports no change.
        return false
    }
    
    /**
     * Flags are copied and cleared in one locked step, so a change reported while views are being
     * updated sets a fresh bit and leads to another pass instead of being lost.
     */
    override fun executeBindings() {
        var dirtyFlagsLocal: Long = synchronized(this) {
            val local = dirtyFlags
            dirtyFlags = 0L
            local
        }
        // A null viewModel leaves every value at the defaults declared below, so views are still
        // bound, with false, 0 or null.
        val viewModel = this.viewModel
        var sosValue = 0
        var cars: List<VehicleProfile>? = null
        var contentVisible = false
        var carOnline = false
        var schedule: CharSequence? = null
        var hasPostalCode = false
        var notSleeping = false
        var selectedTitle: String? = null
        var selectedTab = 0
        var hasData = false
        var playing = false
        var refreshingValue: Boolean? = null
        var editMode = false
        var carMuted = false
        var carMissing = false
        var loading = false
        var ready = false
        var hasCountryCode = false
        var hasSchedule = false
        var sleeping = false
        var visible = false
        var car: VehicleProfile? = null
        var hasHeadline = false
        var headline: CharSequence? = null
        var windowShown = false
        var refreshing = false
        // Mask 0xfff3f covers the bits for slots 0 to 5 and 8 to 17 plus the bits from 0x40000 up;
        // bits 0x40 and 0x80 lead to no read in this method.
        if (dirtyFlagsLocal and 0xfff3fL != 0L) {
            // Each source has its own mask of its slot bit plus 0xc0000, so a full rebind re-reads
            // everything and a single change re-reads one source; for example a windowEvent change
            // sets 0x1 and only this block runs.
            if (dirtyFlagsLocal and 0xc0001L != 0L) {
                val windowEvent = viewModel?.windowEvent
                updateLiveDataRegistration(0, windowEvent)
                // A null view model, null live data or null value becomes false through safeUnbox.
                windowShown = BaseDataBinding.safeUnbox(windowEvent?.d() as Boolean?)
            }
            if (dirtyFlagsLocal and 0xc0002L != 0L) {
                val sosEvent = viewModel?.sosEvent
                updateLiveDataRegistration(1, sosEvent)
                val sosInteger = sosEvent?.d() as Int?
                sosValue = sosInteger ?: 0
            }
            if (dirtyFlagsLocal and 0xc0004L != 0L) {
                val readyEvent = viewModel?.readyEvent
                updateLiveDataRegistration(2, readyEvent)
                ready = BaseDataBinding.safeUnbox(readyEvent?.d() as Boolean?)
            }
            // Observable fields are read through value, and live data through d(); a null source
            // keeps the default declared above.
            if (dirtyFlagsLocal and 0xc0008L != 0L) {
                val contentVisibleFlag = viewModel?.contentVisibleFlag
                updateRegistration(3, contentVisibleFlag)
                contentVisible = contentVisibleFlag?.value ?: false
            }
            if (dirtyFlagsLocal and 0xc0010L != 0L) {
                val carsLiveData = viewModel?.carsLiveData
                updateLiveDataRegistration(4, carsLiveData)
                @Suppress("UNCHECKED_CAST")
                cars = carsLiveData?.d() as List<VehicleProfile>?
            }
            // The car mask 0xc8020 also includes the refreshing bit 0x8000, because showShuffle
            // further down depends on carMissing and refreshing together, so either change must
            // re-evaluate it.
            if (dirtyFlagsLocal and 0xc8020L != 0L) {
                val carLiveData = viewModel?.carLiveData
                updateLiveDataRegistration(5, carLiveData)
                car = carLiveData?.d() as VehicleProfile?
                val carFlags = dirtyFlagsLocal and 0xc0020L
                // Text, visibility and mute values are taken from the car only for car or
                // full-rebind changes; a refreshing change alone reaches only the carMissing test
                // below.
                if (carFlags != 0L) {
                    var countryCode: String? = null
                    var postalCode: String? = null
                    // With a null car, headline, codes and schedule stay null and the muted and
                    // online values stay false, so every has-value test below becomes false and
                    // the related views are hidden.
                    if (car != null) {
                        carMuted = car.isMuted
                        headline = car.headline
                        countryCode = car.countryCode
                        carOnline = car.isOnline
                        postalCode = car.postalCode
                        schedule = car.schedule
                    }
                    // Adds a branch bit: 0x800000 when the car is muted, which makes the isDemo
                    // read below run, and 0x400000 otherwise.
                    if (carFlags != 0L) {
                        if (carMuted) {
                            dirtyFlagsLocal = dirtyFlagsLocal or 0x800000L
                        } else {
                            dirtyFlagsLocal = dirtyFlagsLocal or 0x400000L
                        }
                    }
                    hasHeadline = headline != null
                    hasCountryCode = countryCode != null
                    hasPostalCode = postalCode != null
                    hasSchedule = schedule != null
                }
                // 0x2000000 marks a missing car, which makes the refreshing read further down run,
                // and 0x1000000 marks a present car.
                carMissing = car == null
                if (dirtyFlagsLocal and 0xc8020L != 0L) {
                    if (carMissing) {
                        dirtyFlagsLocal = dirtyFlagsLocal or 0x2000000L
                    } else {
                        dirtyFlagsLocal = dirtyFlagsLocal or 0x1000000L
                    }
                }
            }
            // The inverse is computed here so that sleeping drives bottomSheet.setBuffering while
            // its negation drives the root layout's visibility.
            if (dirtyFlagsLocal and 0xc0100L != 0L) {
                val sleepingFlag = viewModel?.sleepingFlag
                updateRegistration(8, sleepingFlag)
                sleeping = sleepingFlag?.value ?: false
                notSleeping = !sleeping
            }
            if (dirtyFlagsLocal and 0xc0400L != 0L) {
                val selectedTitleState = viewModel?.selectedTitleState
                updateRegistration(10, selectedTitleState)
                selectedTitle = selectedTitleState?.value as String?
            }
            if (dirtyFlagsLocal and 0xc0800L != 0L) {
                val selectedTabState = viewModel?.selectedTabState
                updateRegistration(11, selectedTabState)
                selectedTab = selectedTabState?.value ?: 0
            }
            if (dirtyFlagsLocal and 0xc1000L != 0L) {
                val hasDataFlag = viewModel?.hasDataFlag
                updateRegistration(12, hasDataFlag)
                hasData = hasDataFlag?.value ?: false
            }
            if (dirtyFlagsLocal and 0xc2000L != 0L) {
                val visibleFlag = viewModel?.visibleFlag
                updateRegistration(13, visibleFlag)
                visible = visibleFlag?.value ?: false
            }
            if (dirtyFlagsLocal and 0xc4000L != 0L) {
                val playingFlag = viewModel?.playingFlag
                updateRegistration(14, playingFlag)
                playing = playingFlag?.value ?: false
            }
            if (dirtyFlagsLocal and 0xc8000L != 0L) {
                val refreshingLiveData = viewModel?.refreshingLiveData
                updateLiveDataRegistration(15, refreshingLiveData)
                refreshingValue = refreshingLiveData?.d() as Boolean?
                refreshing = BaseDataBinding.safeUnbox(refreshingValue)
            }
            // Mask 0xd0000 pairs the edit-mode bit 0x10000 with the full-rebind bit.
            if (dirtyFlagsLocal and 0xd0000L != 0L) {
                val editModeFlag = viewModel?.editModeFlag
                updateRegistration(16, editModeFlag)
                editMode = editModeFlag?.value ?: false
            }
            // The loading mask 0xe0200 also includes the busy bit 0x200, so a busyFlag change
            // re-reads loading as well, since showLoading depends on both.
            val loadingFlags = dirtyFlagsLocal and 0xe0200L
            if (loadingFlags != 0L) {
                val loadingFlag = viewModel?.loadingFlag
                updateRegistration(17, loadingFlag)
                loading = loadingFlag?.value ?: false
                // 0x200000 marks loading as true and 0x100000 marks it as false; only the false
                // branch reads busyFlag below, because a true loading already decides showLoading.
                if (loadingFlags != 0L) {
                    if (loading) {
                        dirtyFlagsLocal = dirtyFlagsLocal or 0x200000L
                    } else {
                        dirtyFlagsLocal = dirtyFlagsLocal or 0x100000L
                    }
                }
            }
        }
        // Values only needed by the conditional expressions below
        var busy = false
        // busyFlag is registered in slot 9 only on this branch, so it is observed only while
        // loading is false.
        if (dirtyFlagsLocal and 0x100000L != 0L) {
            val busyFlag = viewModel?.busyFlag
            updateRegistration(9, busyFlag)
            busy = busyFlag?.value ?: false
        }
        var notRefreshing = false
        // Runs only when the car is missing; refreshing is read again here, and when the live data
        // is null the value from the earlier read is used instead.
        if (dirtyFlagsLocal and 0x2000000L != 0L) {
            val refreshingLiveData = viewModel?.refreshingLiveData
            updateLiveDataRegistration(15, refreshingLiveData)
            refreshing = BaseDataBinding.safeUnbox(
                    if (refreshingLiveData != null) refreshingLiveData.d() as Boolean? else refreshingValue)
            notRefreshing = !refreshing
        }
        var demo = false
        // isDemo is read only for a muted car, the only case in which saveVisible uses it.
        if (dirtyFlagsLocal and 0x800000L != 0L && car != null) {
            demo = car.isDemo
        }
        val loadingFlags = dirtyFlagsLocal and 0xe0200L
        var showLoading = false
        // Example: loading false and busy true set 0x100000, busy is read as true and showLoading
        // is true; loading true yields true without reading busy.
        if (loadingFlags != 0L) {
            showLoading = if (loading) true else busy
        }
        val carFlags = dirtyFlagsLocal and 0xc0020L
        var saveVisible = false
        // The save button shows only for a muted demo car; an unmuted or missing car hides it.
        if (carFlags != 0L) {
            saveVisible = if (!carMuted) false else demo
        }
        val shuffleFlags = dirtyFlagsLocal and 0xc8020L
        var showShuffle = false
        // Shuffle shows only when no car is present and refreshing is false.
        if (shuffleFlags != 0L) {
            showShuffle = if (!carMissing) false else notRefreshing
        }
        // Every view here depends only on car fields, so all of them are refreshed together
        // whenever the car or a full rebind is pending.
        if (carFlags != 0L) {
            bottomSheet.setVehicle(car)
            ViewBindingAdapter.setVisible(retryButton, hasCountryCode)
            TextBindingAdapter.setText(messageText, headline)
            ViewBindingAdapter.setVisible(messageText, hasHeadline)
            ViewBindingAdapter.setVisible(skipButton, hasPostalCode)
            ViewBindingAdapter.setVisible(cancelButton, carOnline)
            TextBindingAdapter.setText(titleText, schedule)
            ViewBindingAdapter.setVisible(titleText, hasSchedule)
            ViewBindingAdapter.setVisible(saveButton, saveVisible)
        }
        // One-time setup on a full rebind
        if (dirtyFlagsLocal and 0x80000L != 0L) {
            // Runs only on a full rebind: sets the constant state of the bottom sheet, hides the
            // progress bar and delete button, collapses the header and attaches the six click
            // listeners once.
            bottomSheet.setMuted(true)
            bottomSheet.clearState()
            this.retryButton.setOnClickListener(callback2)
            ViewBindingAdapter.setVisible(progressBar, false)
            header.setExpanded(false)
            skipButton.setOnClickListener(callback6)
            cancelButton.setOnClickListener(callback4)
            addButton.setOnClickListener(callback1)
            saveButton.setOnClickListener(callback5)
            deleteButton.setOnClickListener(callback3)
            ViewBindingAdapter.setVisible(deleteButton, false)
        }
        // Each view update below uses the same mask as the read that produced its value, so a
        // value is applied only in the pass that computed it.
        if (dirtyFlagsLocal and 0xc0001L != 0L) {
            bottomSheet.setWindowVisible(windowShown)
        }
        if (dirtyFlagsLocal and 0xc0004L != 0L) {
            bottomSheet.setSheetOpen(ready)
        }
        if (shuffleFlags != 0L) {
            bottomSheet.setShuffle(showShuffle)
        }
        if (dirtyFlagsLocal and 0xc8000L != 0L) {
            bottomSheet.setLoading(refreshing)
        }
        if (dirtyFlagsLocal and 0xd0000L != 0L) {
            bottomSheet.setEditMode(editMode)
        }
        if (dirtyFlagsLocal and 0xc4000L != 0L) {
            bottomSheet.setPlaying(playing)
        }
        if (dirtyFlagsLocal and 0xc1000L != 0L) {
            bottomSheet.setRepeat(hasData)
        }
        // The view model object itself is handed to the bottom sheet only on a full rebind.
        if (dirtyFlagsLocal and 0xc0000L != 0L) {
            bottomSheet.setTrack(viewModel)
        }
        if (dirtyFlagsLocal and 0xc0800L != 0L) {
            bottomSheet.setDuration(selectedTab)
        }
        if (dirtyFlagsLocal and 0xc2000L != 0L) {
            bottomSheet.setVisible(visible)
        }
        if (dirtyFlagsLocal and 0xc0100L != 0L) {
            bottomSheet.setBuffering(sleeping)
            ViewBindingAdapter.setVisible(rootLayout, notSleeping)
        }
        if (dirtyFlagsLocal and 0xc0400L != 0L) {
            bottomSheet.setTitle(selectedTitle)
        }
        if (dirtyFlagsLocal and 0xc0010L != 0L) {
            bottomSheet.setQueue(cars)
        }
        if (dirtyFlagsLocal and 0xc0002L != 0L) {
            bottomSheet.setSosState(sosValue)
        }
        if (dirtyFlagsLocal and 0xc0008L != 0L) {
            ViewBindingAdapter.setVisible(contentLayout, contentVisible)
        }
        // The header shows loading when either loading or busy is true, as worked out above.
        if (loadingFlags != 0L) {
            header.setLoading(showLoading)
        }
        // Runs the included bindings last so they apply the values just set on them within the
        // same pass.
        executeBindingsOn(header)
        executeBindingsOn(bottomSheet)
    }

    // Dispatches clicks from the ClickListener instances by their id
    override fun onClick(sourceId: Int) {
        // Every branch does nothing while viewModel is null, and an unknown sourceId falls through
        // to the empty else.
        when (sourceId) {
            1 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    // Passes null to zoomEvent.j, with no value from the car.
                    viewModel.zoomEvent.j(null)
                }
            }
            // Sends the current car's countryCode to dismissEvent, or null when no car is present.
            2 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val car = viewModel.carLiveData.d() as VehicleProfile?
                    val countryCode = if (car != null) car.countryCode else null
                    viewModel.dismissEvent.k(countryCode)
                }
            }
            // Reports deletion of the current car by vehicleId; without a car no event is sent.
            3 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val car = viewModel.carLiveData.d() as VehicleProfile?
                    if (car != null) {
                        val vehicleId = car.vehicleId
                        viewModel.deleteEvent.k(vehicleId)
                    }
                }
            }
            // Both flags are set before the request starts, and since loadingFlag is registered in
            // slot 17, the change sets 0x20000 and the next pass shows loading in the header.
            4 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    viewModel.loadingFlag.set(true)
                    viewModel.actionPendingFlag.set(true)
                    // The selected car id is converted to Long and passed with the repository into
                    // CarRepositoryCall, and RequestRunner builds the request from the
                    // repository's apiClient and gson and hands the result to a
                    // CarResponseCallback tied to this view model.
                    val carId = viewModel.selectedCarId()
                    if (carId != null) {
                        val id = carId.toLong()
                        val repository = viewModel.repository
                        RequestRunner(repository.apiClient, repository.gson).execute(
                                request = CarRepositoryCall(15, id, repository),
                                callback = CarResponseCallback(viewModel, 2))
                    } else {
                        // With no selected car, errorMessage is set to null and no request is
                        // started; loadingFlag and actionPendingFlag keep the true values set
                        // above.
                        viewModel.errorMessage.set(null)
                    }
                }
            }
            // Passes the raw current car value to openEvent, which may be null when no car is
            // loaded.
            5 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val car = viewModel.carLiveData.d()
                    viewModel.openEvent.k(car)
                }
            }
            // Sends the current car's postalCode to updateEvent, or null when no car is present.
            6 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val car = viewModel.carLiveData.d() as VehicleProfile?
                    val postalCode = if (car != null) car.postalCode else null
                    viewModel.updateEvent.k(postalCode)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Shared across instances and filled once in the companion init, so they are ready before the
     * secondary constructor passes them to mapBindings.
     */
    companion object {
        @JvmField
        val includedLayouts = app.car.db.IncludedLayouts(22)

        @JvmField
        val viewsWithIds = SparseIntArray()

        init {
            // Index 0 includes the bottom_sheet layout into slot 14 and index 3 includes the
            // loading layout into slot 13; these slots match the casts in the superclass call.
            includedLayouts.setIncludes(0, arrayOf("bottom_sheet"), intArrayOf(14), intArrayOf(2131492899))
            includedLayouts.setIncludes(3, arrayOf("loading"), intArrayOf(13), intArrayOf(2131492939))
            // Maps view resource ids to the array slots 15 to 21, so mapBindings places those
            // views at the slots read in the class header.
            viewsWithIds.put(2131296556, 15)
            viewsWithIds.put(2131296555, 16)
            viewsWithIds.put(2131296559, 17)
            viewsWithIds.put(2131296558, 18)
            viewsWithIds.put(2131296557, 19)
            viewsWithIds.put(2131296560, 20)
            viewsWithIds.put(2131296562, 21)
        }
    }
}
