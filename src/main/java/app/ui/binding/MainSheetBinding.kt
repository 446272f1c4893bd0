/*
 * Binds a screen built from a bottom navigation bar, a pinned bottom sheet, a mini player frame
 * and four included child bindings (player controls, loading header, mini controls, bottom nav
 * include). Each setter stores its value in an inherited field, sets its own bit in mDirtyFlags
 * under the object lock and requests a rebind. executeBindings then takes and clears those bits,
 * works out the combined visibility flags from the buffering, fab and expanded fields, and touches
 * only the views whose bits are set. It pushes values into the children before running their
 * bindings, and hasPendingBindings, invalidateAll and setLifecycleOwner pass through to all four
 * children.
 */
package app.ui.binding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.prirotor.app.R
import com.prirotor.app.util.view.PinnedBottomSheetLayout
import androidx.databinding.PublicIncludedLayouts
import app.car.db.VehicleProfile
import app.carinfo.DashboardViewModel
import app.binding.NavigationListener
import viewadapters.ViewBindingAdapter

class MainSheetBinding(
    bindingComponent: Any?,
    root: View,
    bottomNav: BottomNavigationView,
    artwork: ImageView,
    playerControls: BottomSheetBinding2,
    headerBinding: LoadingBinding,
    content: FrameLayout,
    miniControls: PlayerControlsBinding,
    miniPlayer: FrameLayout,
    sheetLayout: PinnedBottomSheetLayout,
    bottomNavInclude: BottomNavIncludeBinding,
) :
    BottomSheetLayoutBinding(
        bindingComponent,
        root,
        bottomNav,
        artwork,
        playerControls,
        headerBinding,
        content,
        miniControls,
        miniPlayer,
        sheetLayout,
        bottomNavInclude) {
    /**
     * Bitmask of pending changes. Bits 1 to 8 come from onFieldChange, 16 to 0x100000 from the
     * setters, and 0x200000 from invalidateAll. Every mask in executeBindings includes 0x200000,
     * so a full invalidation refreshes every view.
     */
    @JvmField
    var mDirtyFlags: Long = 0L

    /**
     * Sets mLoading to false and marks bit 256. On the next pass that drives
     * BottomSheetBehavior.setHideable, so the sheet stops being hideable.
     */
    override fun clearState() {
        mLoading = false
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 256
        }
        markDirty(7)
        requestRebind()
    }

    override fun setTrack(track: DashboardViewModel?) {
        this.mTrack = track
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 512
        }
        markDirty(10)
        requestRebind()
    }

    /**
     * The value is stored in mBuffering, not a shuffle field. Bit 16 feeds the visibility of
     * miniPlayer and the derived notBuffering flag.
     */
    override fun setShuffle(shuffle: Boolean) {
        this.mBuffering = shuffle
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 16
        }
        markDirty(11)
        requestRebind()
    }

    /**
     * The value is stored in mMuted. Bit 524288 (0x80000) forwards it to playerControls.setRepeat.
     */
    override fun setRepeat(repeat: Boolean) {
        this.mMuted = repeat
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 524288
        }
        markDirty(12)
        requestRebind()
    }

    override fun setPlaying(playing: Boolean) {
        this.mVisible = playing
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 64
        }
        markDirty(13)
        requestRebind()
    }

    override fun setTitle(title: String?) {
        this.mTitle = title
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 1048576
        }
        markDirty(14)
        requestRebind()
    }

    override fun setQueue(queue: List<Any>?) {
        this.mQueue = queue
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 16384
        }
        markDirty(15)
        requestRebind()
    }

    /**
     * The value is stored in mFabVisible. Bit 32 (0x20) is the one bit that separates mask
     * 0x200830 from 0x200810, so it re-derives showWithFab and showWithoutFab without changing the
     * bottom nav visibility.
     */
    override fun setBuffering(buffering: Boolean) {
        this.mFabVisible = buffering
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 32
        }
        markDirty(16)
        requestRebind()
    }

    /**
     * The value is stored in mExpanded. Bit 2048 (0x800) belongs to both 0x200810 and 0x200830, so
     * it recomputes every derived visibility flag.
     */
    override fun setLoading(loading: Boolean) {
        this.mExpanded = loading
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 2048
        }
        markDirty(17)
        requestRebind()
    }

    override fun setProgress(progress: Int) {
        this.mProgress = progress
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 128
        }
        markDirty(19)
        requestRebind()
    }

    /**
     * mDuration is later written to bottomNav.selectedItemId, so the value must be a menu item id
     * and not a length of time.
     */
    override fun setDuration(duration: Int) {
        this.mDuration = duration
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 1024
        }
        markDirty(20)
        requestRebind()
    }

    override fun setMuted(muted: Boolean) {
        this.mShuffle = muted
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 65536
        }
        markDirty(24)
        requestRebind()
    }

    /**
     * Marks bit 2 only for fieldId 0, which is the whole-object change id. Returning false for any
     * other id tells the caller that nothing is pending.
     */
    fun flagRegistration0(vmLoading: Int): Boolean {
        if (vmLoading == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 2
            }
            return true
        }
        return false
    }

    fun flagRegistration1(vmExpanded: Int): Boolean {
        if (vmExpanded == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 4
            }
            return true
        }
        return false
    }

    fun flagRegistration2(vmVisible: Int): Boolean {
        if (vmVisible == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 1
            }
            return true
        }
        return false
    }

    /**
     * Copies and clears mDirtyFlags in one locked step, so a setter that runs during the pass sets
     * a fresh bit and schedules another pass instead of being lost. Fields are read into locals
     * once, and the rest of the pass uses only those snapshots.
     */
    override fun executeBindings() {
        var dirtyFlags = synchronized(this) {
            val flags = mDirtyFlags
            mDirtyFlags = 0L
            flags
        }
        val buffering = mBuffering
        val fabVisible = mFabVisible
        val visible = mVisible
        val progress = mProgress
        val loading = mLoading
        val track = mTrack
        val duration = mDuration
        val expanded = mExpanded
        val collapsed = mCollapsed
        val playing = mPlaying
        val queue = mQueue
        val sheetOpen = mSheetOpen
        val shuffle = mShuffle
        val viewModel = mViewModel
        val muted = mMuted
        val title = mTitle

        // Bits above 0x200000 only track which branches of the derived values were taken.
        val navFlags = dirtyFlags and 0x200810L
        // notBuffering is meaningful only when the nav mask is dirty. Bits 0x80000000 and
        // 0x2000000 record its true branch, and bits 0x40000000 and 0x1000000 its false branch,
        // for the later checks.
        var notBuffering: Boolean
        if (navFlags != 0L) {
            notBuffering = !buffering
            dirtyFlags = if (notBuffering) {
                dirtyFlags or 0x82000000L
            } else {
                dirtyFlags or 0x41000000L
            }
        } else {
            notBuffering = false
        }
        val fabFlags = dirtyFlags and 0x200830L
        val notFabVisible: Boolean
        if (fabFlags != 0L) {
            dirtyFlags = dirtyFlags or (if (fabVisible) 0x200000000L else 0x100000000L)
            notFabVisible = !fabVisible
            if ((dirtyFlags and 0x200830L) != 0L) {
                dirtyFlags = dirtyFlags or (if (notFabVisible) 0x8000000L else 0x4000000L)
            }
        } else {
            notFabVisible = false
        }
        // Re-derives notBuffering whenever fab bits were set. Example: if only setBuffering(true)
        // ran (bit 0x20), the nav mask was clean and notBuffering stayed false. Bit 0x200000000
        // now forces it back to !buffering, so showWithFab below comes out correctly.
        if ((dirtyFlags and 0x208000000L) != 0L) {
            notBuffering = !buffering
            if ((dirtyFlags and 0x200810L) != 0L) {
                dirtyFlags = if (notBuffering) {
                    dirtyFlags or 0x82000000L
                } else {
                    dirtyFlags or 0x41000000L
                }
            }
        }
        val contentFlags = dirtyFlags and 0x200830L
        val showWithoutFab: Boolean
        val showWithFab: Boolean
        // showWithoutFab is !fabVisible && !buffering, and showWithFab is fabVisible &&
        // !buffering. At most one of them can be true.
        if (contentFlags != 0L) {
            showWithoutFab = if (notFabVisible) notBuffering else false
            showWithFab = if (fabVisible) notBuffering else false
            dirtyFlags = dirtyFlags or (if (showWithoutFab) 0x800000L else 0x400000L)
            if ((dirtyFlags and 0x200830L) != 0L) {
                dirtyFlags = dirtyFlags or (if (showWithFab) 0x20000000L else 0x10000000L)
            }
        } else {
            showWithFab = false
            showWithoutFab = false
        }
        val notExpanded: Boolean
        var showMiniPlayer: Boolean
        // notExpanded is computed only if a branch bit shows that one of its consumers
        // (notBuffering, showWithFab or showWithoutFab) came out true. Otherwise it stays false.
        // showMiniPlayer starts as expanded && !buffering.
        if ((dirtyFlags and 0xa2800000L) != 0L) {
            notExpanded = if ((dirtyFlags and 0xa0800000L) != 0L) !expanded else false
            showMiniPlayer = (dirtyFlags and 0x2000000L) != 0L && expanded
        } else {
            showMiniPlayer = false
            notExpanded = false
        }
        val visibilityFlags = dirtyFlags and 0x200830L
        val showBottomNavInclude: Boolean
        val showPlayerControls: Boolean
        // Example with buffering=false, fabVisible=true and expanded=false: showWithFab=true and
        // notExpanded=true, so the bottom nav include content is shown and the player controls
        // content is hidden.
        if (visibilityFlags != 0L) {
            showBottomNavInclude = if (showWithFab) notExpanded else false
            showPlayerControls = if (showWithoutFab) notExpanded else false
        } else {
            showBottomNavInclude = false
            showPlayerControls = false
        }
        val bottomNavFlags = dirtyFlags and 0x200810L
        val showBottomNav: Boolean
        // While buffering, both the bottom nav and the sheet container are hidden. Otherwise the
        // bottom nav is shown when not expanded, and the container when expanded.
        if (bottomNavFlags != 0L) {
            if (!notBuffering) {
                showMiniPlayer = false
            }
            showBottomNav = if (!notBuffering) false else notExpanded
        } else {
            showMiniPlayer = false
            showBottomNav = false
        }

        // First binding pass only.
        if ((dirtyFlags and 0x200000L) != 0L) {
            ViewBindingAdapter.setUp(bottomNav)
            ViewBindingAdapter.setClipped(artwork, true)
            headerBinding.setCompact(false)
            headerBinding.setCentered(true)
            miniControls.setCentered(true)
            sheetLayout.setPinned(false)
            ViewBindingAdapter.setUp(sheetLayout)
        }
        if ((dirtyFlags and 0x200400L) != 0L) {
            // Assigns only when the id differs, so a rebind with the same value does not select
            // the item again and run the navigation listeners once more.
            if (bottomNav.selectedItemId != duration) {
                bottomNav.selectedItemId = duration
            }
        }
        if ((dirtyFlags and 0x200200L) != 0L) {
            // A null track leaves the old listeners in place, but the children still receive the
            // null.
            if (track != null) {
                bottomNav.setOnNavigationItemSelectedListener(NavigationListener(track))
                bottomNav.setOnNavigationItemReselectedListener(NavigationListener(track))
            }
            playerControls.setTrack(track)
            miniControls.setTrack(track)
            bottomNavInclude.setTrack(track)
        }
        if (bottomNavFlags != 0L) {
            ViewBindingAdapter.setVisible(bottomNav, showBottomNav)
            ViewBindingAdapter.setVisible(sheetContainer, showMiniPlayer)
        }
        if ((dirtyFlags and 0x220000L) != 0L) {
            playerControls.setViewModel(viewModel)
            bottomNavInclude.setViewModel(viewModel)
        }
        if ((dirtyFlags and 0x280000L) != 0L) {
            playerControls.setRepeat(muted)
        }
        if ((dirtyFlags and 0x208000L) != 0L) {
            playerControls.setVisible(sheetOpen)
        }
        if (visibilityFlags != 0L) {
            playerControls.setContentVisible(showPlayerControls)
            bottomNavInclude.setContentVisible(showBottomNavInclude)
        }
        if ((dirtyFlags and 0x200010L) != 0L) {
            ViewBindingAdapter.setVisible(miniPlayer, buffering)
        }
        if ((dirtyFlags and 0x210000L) != 0L) {
            ViewBindingAdapter.setVisible(sheetLayout, shuffle)
        }
        // Bit 0x1000 from setFabVisible collapses the sheet (STATE_COLLAPSED is 4) only when the
        // stored value is true. A false value leaves the sheet's state unchanged.
        if ((dirtyFlags and 0x201000L) != 0L) {
            if (collapsed) {
                BottomSheetBehavior.from(sheetLayout).setState(4)
            }
        }
        // Bit 0x2000 from setSheetOpen expands the sheet (STATE_EXPANDED is 3), but only when the
        // value is true.
        if ((dirtyFlags and 0x202000L) != 0L) {
            if (playing) {
                BottomSheetBehavior.from(sheetLayout).setState(3)
            }
        }
        if ((dirtyFlags and 0x200100L) != 0L) {
            BottomSheetBehavior.from(sheetLayout).setHideable(loading)
        }
        if ((dirtyFlags and 0x200040L) != 0L) {
            bottomNavInclude.setPlaying(visible)
        }
        if ((dirtyFlags and 0x204000L) != 0L) {
            bottomNavInclude.setQueue(queue)
        }
        if ((dirtyFlags and 0x300000L) != 0L) {
            bottomNavInclude.setTitle(title)
        }
        if ((dirtyFlags and 0x200080L) != 0L) {
            bottomNavInclude.setProgress(progress)
        }
        // Runs after the values are pushed above, so each child binds its new values in this same
        // pass.
        executeBindingsOn(playerControls)
        executeBindingsOn(bottomNavInclude)
        executeBindingsOn(headerBinding)
        executeBindingsOn(miniControls)
    }

    /**
     * Returns true if this binding has any dirty bit, including bits 1 to 8 from onFieldChange, or
     * if any of the four children has pending work.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        if (playerControls.hasPendingBindings()) {
            return true
        }
        if (bottomNavInclude.hasPendingBindings()) {
            return true
        }
        if (headerBinding.hasPendingBindings()) {
            return true
        }
        if (miniControls.hasPendingBindings()) {
            return true
        }
        return false
    }

    override fun invalidateAll() {
        // Replaces the mask rather than adding to it. 0x200000 alone is enough because every check
        // in executeBindings includes it, and it also enables the one-time view setup.
        synchronized(this) { mDirtyFlags = 2097152 }
        playerControls.invalidateAll()
        bottomNavInclude.invalidateAll()
        headerBinding.invalidateAll()
        miniControls.invalidateAll()
        requestRebind()
    }

    /**
     * Local field ids 0 to 3 map to bits 1, 2, 4 and 8. An unknown id, or any nonzero fieldId,
     * reports no change.
     */
    override fun onFieldChange(localFieldId: Int, fieldId: Int, value: Any?): Boolean {
        when (localFieldId) {
            0 -> {
                return flagRegistration2(fieldId)
            }

            1 -> {
                return flagRegistration0(fieldId)
            }

            2 -> {
                return flagRegistration1(fieldId)
            }

            3 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 8
                    }
                    return true
                }
                return false
            }
        }
        return false
    }

    /**
     * Marks bit 262144 (0x40000) without storing the argument.
     */
    override fun setExpanded(expanded: Boolean) {
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 262144
        }
        markDirty(1)
        requestRebind()
    }

    override fun setVisible(visible: Boolean) {
        this.mSheetOpen = visible
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 32768
        }
        markDirty(2)
        requestRebind()
    }

    override fun setViewModel(viewModel: VehicleProfile?) {
        this.mViewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 131072
        }
        markDirty(3)
        requestRebind()
    }

    override fun setFabVisible(fabVisible: Boolean) {
        this.mCollapsed = fabVisible
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 4096
        }
        markDirty(4)
        requestRebind()
    }

    override fun setSheetOpen(sheetOpen: Boolean) {
        this.mPlaying = sheetOpen
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 8192
        }
        markDirty(6)
        requestRebind()
    }

    /**
     * Passes the same owner to each included binding, so their observed values follow the same
     * lifecycle as this one.
     */
    override fun setLifecycleOwner(owner: LifecycleOwner?) {
        super.setLifecycleOwner(owner)
        this.playerControls.setLifecycleOwner(owner)
        this.bottomNavInclude.setLifecycleOwner(owner)
        this.headerBinding.setLifecycleOwner(owner)
        this.miniControls.setLifecycleOwner(owner)
    }

    companion object {
        /**
         * Include table with 9 slots. Each setIncludes call gives, for one parent view index, the
         * include tags, the binding indices they fill and their layout resources. These are
         * parallel arrays matched by position.
         */
        val CHILD_BINDINGS = PublicIncludedLayouts(9)

        /** The include table under the name the layout mapper reads. */
        @JvmField
        val sIncludes: PublicIncludedLayouts = CHILD_BINDINGS

        init {
            CHILD_BINDINGS.setIncludes(
                0,
                arrayOf("car_info_bottom_sheet", "log_book_bottom_sheet"),
                intArrayOf(5, 6),
                intArrayOf(
                    R.layout.car_info_bottom_sheet,
                    R.layout.log_book_bottom_sheet))
            CHILD_BINDINGS.setIncludes(
                2,
                arrayOf("loading"),
                intArrayOf(7),
                intArrayOf(R.layout.loading))
            CHILD_BINDINGS.setIncludes(
                3,
                arrayOf("no_cars"),
                intArrayOf(8),
                intArrayOf(R.layout.no_cars))
        }
    }
}
