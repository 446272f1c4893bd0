/*
 * Binds a car profile and a dashboard view model to a bottom sheet showing the car's status,
 * location, warnings, trips and command buttons. Each setter stores its value, sets one bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under a
 * lock and updates only the views whose inputs changed. All views derived from the car profile
 * refresh together when the profile bit or the full-invalidate bit is set, while expanded,
 * scrollable and draggable each drive a few views of their own. Taps reach handleCallback through
 * ClickListener objects carrying a fixed number, and handleCallback forwards the action to the
 * view model held in dialogState.
 */
package app.ui.binding

import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.cars.ItemListAdapter
import app.bluetooth.ConnectionState
import app.car.db.VehicleProfile
import app.carinfo.DashboardViewModel
import app.login.auth.CarCommand
import app.ui.adapters.ViewBindingAdapter
import app.ui.click.ClickHandler
import app.ui.click.ClickListener
import app.ui.list.SpacingItemDecoration
import app.ui.text.TextBindingAdapter
import app.ui.util.ScrollRunnable
import com.prirotor.app.util.view.BottomSheetScrollView
import com.melrorio.common.util.view.SyncIcon
import kotlin.math.roundToInt

/**
 * The array comes from mapBindings and holds one slot per mapped view. Each cast picks a fixed
 * slot for the matching superclass view parameter, so changing a slot here or in sViewsWithIds
 * moves a view into the wrong field or fails the cast.
 */
class CarDetailsBinding private constructor(
    root: View,
    os: Array<Any?>
) : BottomSheetBinding2(null, root,
    os[14] as TextView?,
    os[13] as ImageView?,
    os[12] as LinearLayout?,
    os[45] as Button?,
    os[27] as TextView?,
    os[26] as TextView?,
    os[25] as LinearLayout?,
    os[46] as Button?,
    os[3] as ImageButton?,
    os[0] as ConstraintLayout?,
    os[44] as RecyclerView?,
    os[34] as ConstraintLayout?,
    os[33] as View?,
    os[6] as TextView?,
    os[4] as LinearLayout?,
    os[52] as View?,
    os[36] as TextView?,
    os[17] as TextView?,
    os[16] as ImageView?,
    os[15] as LinearLayout?,
    os[21] as TextView?,
    os[19] as ImageView?,
    os[20] as TextView?,
    os[18] as LinearLayout?,
    os[47] as Button?,
    os[29] as TextView?,
    os[28] as LinearLayout?,
    os[39] as Button?,
    os[38] as TextView?,
    os[41] as View?,
    os[40] as View?,
    os[37] as View?,
    os[35] as View?,
    os[32] as TextView?,
    os[31] as ImageView?,
    os[30] as LinearLayout?,
    os[24] as TextView?,
    os[23] as TextView?,
    os[22] as LinearLayout?,
    os[50] as Button?,
    os[51] as ImageView?,
    os[48] as ImageView?,
    os[2] as ImageView?,
    os[1] as TextView?,
    os[5] as SyncIcon?,
    os[42] as BottomSheetScrollView?,
    os[43] as ConstraintLayout?,
    os[8] as TextView?,
    os[11] as TextView?,
    os[10] as ImageView?,
    os[9] as LinearLayout?,
    os[7] as ImageView?,
    os[54] as LinearLayout?,
    os[49] as Button?), ClickHandler {
    // Starts with every bit set until init calls invalidateAll. Bit 1 is dialogState, 2 expanded,
    // 4 scrollable, 8 uiState, 16 draggable, and 64 means everything. executeBindings also ORs
    // higher bits into its local copy to record which branch a condition took.
    @JvmField
    var mDirtyFlags: Long = -1L
    // The number each ClickListener receives in init matches one branch of handleCallback, so a
    // listener and its branch must be renumbered together.
    @JvmField
    val unlockClickListener: ClickListener
    @JvmField
    val lockClickListener: ClickListener
    @JvmField
    val connectionClickListener: ClickListener
    @JvmField
    val blinkClickListener: ClickListener
    @JvmField
    val tripsClickListener: ClickListener
    @JvmField
    val honkClickListener: ClickListener
    @JvmField
    val detailsClickListener: ClickListener
    @JvmField
    val allowStartClickListener: ClickListener
    @JvmField
    val tapClickListener: ClickListener
    @JvmField
    val refreshClickListener: ClickListener

    // Public entry point; it maps the views under root and passes the resulting array to the
    // private constructor.
    constructor(root: View) : this(root, mapBindings(root))

    // Clears the tag on every bound view before the root tag is set, so each view's tag starts at
    // null.
    init {
        this.titleView.setTag(null)
        this.titleIcon.setTag(null)
        this.readyLayout.setTag(null)
        this.allowStartButton.setTag(null)
        this.statusDetailView.setTag(null)
        this.statusView.setTag(null)
        this.statusLayout.setTag(null)
        this.blinkButton.setTag(null)
        this.connectionButton.setTag(null)
        this.contentLayout.setTag(null)
        this.itemList.setTag(null)
        this.detailsLayout.setTag(null)
        this.detailsDivider.setTag(null)
        this.fuelView.setTag(null)
        this.refreshLayout.setTag(null)
        this.tapArea.setTag(null)
        this.connectedLabel.setTag(null)
        this.subtitleView.setTag(null)
        this.headerIcon.setTag(null)
        this.alarmLayout.setTag(null)
        this.locationDetailView.setTag(null)
        this.locationIcon.setTag(null)
        this.locationView.setTag(null)
        this.locationDetailLayout.setTag(null)
        this.honkButton.setTag(null)
        this.warningView.setTag(null)
        this.warningLayout.setTag(null)
        this.detailsButton.setTag(null)
        this.detailsLabel.setTag(null)
        this.connectedDivider.setTag(null)
        this.offlineDividerTop.setTag(null)
        this.offlineDividerMiddle.setTag(null)
        this.offlineDividerBottom.setTag(null)
        this.errorView.setTag(null)
        this.errorIcon.setTag(null)
        this.errorLayout.setTag(null)
        this.secondaryInfoView.setTag(null)
        this.infoView.setTag(null)
        this.infoLayout.setTag(null)
        this.lockButton.setTag(null)
        this.statusIconPlaceholder.setTag(null)
        this.statusIcon.setTag(null)
        this.footerIcon.setTag(null)
        this.tripsView.setTag(null)
        this.syncIcon.setTag(null)
        this.scrollView.setTag(null)
        this.bottomLayout.setTag(null)
        this.mileageView.setTag(null)
        this.noteView.setTag(null)
        this.noteIcon.setTag(null)
        this.noteLayout.setTag(null)
        this.extraIcon.setTag(null)
        this.unlockButton.setTag(null)
        setRootTag(root)
        // Listener numbers: 1 trips, 2 connection, 3 refresh, 4 details, 5 allow start, 6 blink, 7
        // honk, 8 unlock, 9 lock, 10 tap area.
        this.unlockClickListener = ClickListener(this, 8)
        this.lockClickListener = ClickListener(this, 9)
        this.connectionClickListener = ClickListener(this, 2)
        this.blinkClickListener = ClickListener(this, 6)
        this.tripsClickListener = ClickListener(this, 1)
        this.honkClickListener = ClickListener(this, 7)
        this.detailsClickListener = ClickListener(this, 4)
        this.allowStartClickListener = ClickListener(this, 5)
        this.tapClickListener = ClickListener(this, 10)
        this.refreshClickListener = ClickListener(this, 3)
        // Sets only the full-invalidate bit, so the first executeBindings pass fills every car
        // view and also attaches the listeners and fixed icons.
        invalidateAll()
    }

    // Reports pending work whenever any dirty bit is still set, including the full-invalidate bit
    // from init.
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true
            }
            return false
        }
    }

    // Replaces rather than ORs the flags; bit 64 alone already satisfies every mask that
    // executeBindings tests.
    override fun invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 64L
        }
        requestRebind()
    }

    // No observable field is tracked, so a change inside the profile or view model only shows
    // after one of the setters is called again.
    override fun onFieldChange(localFieldId: Int, arg: Any?, fieldId: Int): Boolean {
        return false
    }

    // Bit 2 feeds the 0x42 test in executeBindings, which toggles the item list and posts a
    // scroll.
    override fun setExpanded(value: Boolean) {
        this.expanded = value
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 2L
        }
        notifyPropertyChanged(2)
        requestRebind()
    }

    // Bit 4 feeds the 0x44 test, which shows or hides rootLayout.
    override fun setScrollable(value: Boolean) {
        this.scrollable = value
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 4L
        }
        notifyPropertyChanged(24)
        requestRebind()
    }

    // Bit 8 is part of the 0x48 mask, so a new profile, or null, rebinds every car-derived view in
    // one pass.
    override fun setUiState(value: VehicleProfile?) {
        this.uiState = value
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 8L
        }
        notifyPropertyChanged(3)
        requestRebind()
    }

    // Bit 1 is not part of any mask tested in executeBindings; the view model is only read by
    // handleCallback when a button is tapped.
    override fun setDialogState(value: DashboardViewModel?) {
        this.dialogState = value
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 1L
        }
        notifyPropertyChanged(10)
        requestRebind()
    }

    // Bit 16 feeds the 0x50 test, which passes the value to syncIcon.setSyncing.
    override fun setDraggable(value: Boolean) {
        this.draggable = value
        synchronized(this) {
            this.mDirtyFlags = this.mDirtyFlags or 16L
        }
        notifyPropertyChanged(12)
        requestRebind()
    }

    // Dispatches a tap by its listener number. Every branch first reads dialogState, and a null
    // view model makes the tap do nothing.
    public override fun handleCallback(value: Int) {
        when (value) {
            1 -> {
                val viewModel = this.dialogState
                if (viewModel != null) {
                    viewModel.tripsEvent.setValue(null)
                }
            }

            // Acts only while the client connection state is DISCONNECTED. It clears the trunk,
            // lock and alarm flags before asking the view model to sync the Bluetooth service with
            // false; a tap in any other state is ignored.
            2 -> {
                val viewModel = this.dialogState
                if (viewModel != null) {
                    if (viewModel.bluetoothProvider.client.connection.state === ConnectionState.DISCONNECTED) {
                        viewModel.trunkOpenFlag.set(false)
                        viewModel.lockedFlag.set(false)
                        viewModel.alarmFlag.set(false)
                        viewModel.syncBluetoothService(false)
                    }
                }
            }

            // Sets loading to true before refreshAll starts, so the loading state is already on
            // while the status and trip refresh runs.
            3 -> {
                val viewModel = this.dialogState
                if (viewModel != null) {
                    viewModel.loading.set(true)
                    viewModel.refreshAll(refreshStatus = true, refreshTrips = true)
                }
            }

            // Chooses the id to send. A profile id above zero is sent as is; zero or a negative id
            // falls back to resolveCarId. For example, id 0 sends whatever resolveCarId returns.
            // The profile is read with !!, so this branch expects uiState to be set.
            4 -> {
                val viewModel = this.dialogState
                val car = this.uiState
                if (viewModel != null) {
                    var carId: Long? = null
                    val id = car!!.id
                    if (id > 0L) {
                        carId = id
                    }
                    viewModel.messageEvent.setValue(carId ?: viewModel.resolveCarId())
                }
            }

            // Branches 5 to 9 share one shape: they pass the current profile, one CarCommand and
            // false to onCommandClicked. Only the command differs.
            5 -> {
                val viewModel = this.dialogState
                if (viewModel != null) {
                    viewModel.onCommandClicked(this.uiState, CarCommand.ALLOW_START, false)
                }
            }

            6 -> {
                val viewModel = this.dialogState
                if (viewModel != null) {
                    viewModel.onCommandClicked(this.uiState, CarCommand.BLINK, false)
                }
            }

            7 -> {
                val viewModel = this.dialogState
                if (viewModel != null) {
                    viewModel.onCommandClicked(this.uiState, CarCommand.HONK, false)
                }
            }

            8 -> {
                val viewModel = this.dialogState
                if (viewModel != null) {
                    viewModel.onCommandClicked(this.uiState, CarCommand.UNLOCK, false)
                }
            }

            9 -> {
                val viewModel = this.dialogState
                if (viewModel != null) {
                    viewModel.onCommandClicked(this.uiState, CarCommand.LOCK, false)
                }
            }

            // Counts taps in the view model's retryCount, so the count outlives this binding as
            // long as the view model does.
            10 -> {
                val viewModel = this.dialogState
                if (viewModel != null) {
                    // every third tap flips the flag and resets the counter
                    if (++viewModel.retryCount >= 3) {
                        val flag = viewModel.hasDataFlag
                        flag.set(!flag.get())
                        viewModel.retryCount = 0
                        // Runs after the flag flip and the counter reset, so mapData sees the new
                        // hasDataFlag value.
                        viewModel.mapData()
                    }
                }
            }

            else -> {}
        }
    }

    // Works in stages. It snapshots and clears the dirty bits, then derives display values from
    // the profile, then combines them into visibility and enabled states, and finally writes views
    // grouped by the bits that affect them.
    protected override fun executeBindings() {
        var dirtyFlags = 0L
        // Flags are copied and zeroed under the same lock the setters use. A setter called while
        // this pass runs sets its bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags
            this.mDirtyFlags = 0L
        }
        val expanded = this.expanded
        val scrollable = this.scrollable
        val car = this.uiState
        val draggable = this.draggable
        // Mask 0x48 is the profile bit plus the full-invalidate bit. This same test guards the
        // derivation block and the big view update further down.
        val carDirty = dirtyFlags and 0x48L
        var title: CharSequence? = null
        var titleIconRes: Int? = null
        var titleIconTint: Int? = null
        var subtitle: CharSequence? = null
        var infoText: CharSequence? = null
        var secondaryInfoText: CharSequence? = null
        var locationText: CharSequence? = null
        var locationDetailText: CharSequence? = null
        var locationIconTint = 0
        var warningText: CharSequence? = null
        var items: ArrayList<app.ui.edit.RowState>? = null
        var statusText: CharSequence? = null
        var statusDetailText: CharSequence? = null
        var showConnectionButton = false
        var errorText: CharSequence? = null
        var canBlink = false
        var errorIconRes = 0
        var statusIconRes = 0
        var fuelText: CharSequence? = null
        var stateColor = 0
        var mileageText: CharSequence? = null
        var extraIconRes: Int? = null
        var extraIconTint: Int? = null
        var noteText: CharSequence? = null
        var noteIconRes: Int? = null
        var noteIconTint: Int? = null
        var connectionIconRes = 0
        var connectionIconTint = 0
        var tripsText: CharSequence? = null
        var hasNoteIcon = false
        var hasExtraIcon = false
        var noStatusIcon = false
        var hasStatusIcon = false
        var noError = false
        var hasError = false
        var inUse = false
        var cannotBlink = false
        var connected = false
        var hasTitleIcon = false
        var hasNote = false
        var commandsAvailable = false
        var noWarning = false
        var hasWarning = false
        var alarmActive = false
        var offlineWhileInUse = false
        var notAlarmActive = false
        var disconnected = false
        // When the profile is null, every local keeps its default. Texts and icon ids stay null,
        // ints stay 0 and booleans stay false, so error, warning and note views hide while the
        // status layout shows.
        if (carDirty != 0L) {
            var inUseValue: Boolean? = null
            var connectedValue: Boolean? = null
            var commandsAvailableValue: Boolean? = null
            var alarmActiveValue: Boolean? = null
            if (car != null) {
                subtitle = car.subtitle
                noteIconRes = car.noteIconRes
                locationDetailText = car.locationDetailText
                secondaryInfoText = car.secondaryInfoText
                mileageText = car.mileageText
                connectionIconTint = car.connectionIconTint
                extraIconRes = car.extraIconRes
                infoText = car.infoText
                tripsText = car.tripsText
                noteIconTint = car.noteIconTint
                stateColor = car.stateColor
                statusIconRes = car.statusIconRes
                errorText = car.errorText
                titleIconTint = car.titleIconTint
                inUseValue = car.inUse
                statusText = car.statusText
                canBlink = car.canBlink
                locationText = car.locationText
                connectedValue = car.connected
                locationIconTint = car.locationIconTint
                titleIconRes = car.titleIconRes
                title = car.title
                errorIconRes = car.errorIconRes
                items = car.items
                connectionIconRes = car.connectionIconRes
                noteText = car.noteText
                fuelText = car.fuelText
                commandsAvailableValue = car.commandsAvailable
                showConnectionButton = car.showConnectionButton
                statusDetailText = car.statusDetailText
                extraIconTint = car.extraIconTint
                warningText = car.warningText
                alarmActiveValue = car.alarmActive
            }
            // Null checks on texts and icon ids turn into paired visible/hidden booleans. A
            // non-null errorText, for example, shows errorLayout and hides statusLayout and
            // statusDetailView.
            hasNoteIcon = noteIconRes != null
            hasExtraIcon = extraIconRes != null
            noStatusIcon = statusIconRes == 0
            hasStatusIcon = statusIconRes != 0
            noError = errorText == null
            hasError = errorText != null
            // safeUnbox turns a null Boolean into false, so a missing profile counts as not in
            // use, not connected, no commands and no alarm.
            inUse = ViewDataBinding.safeUnbox(inUseValue)
            cannotBlink = !canBlink
            connected = ViewDataBinding.safeUnbox(connectedValue)
            hasTitleIcon = titleIconRes != null
            hasNote = noteText != null
            commandsAvailable = ViewDataBinding.safeUnbox(commandsAvailableValue)
            noWarning = warningText == null
            hasWarning = warningText != null
            alarmActive = ViewDataBinding.safeUnbox(alarmActiveValue)
            if (carDirty != 0L) {
                dirtyFlags = dirtyFlags or (if (inUse) 266240L else 133120L)
            }
            // Each condition ORs a different bit into the local flags to record its branch. Later
            // steps test some of these: 0x100 means cannot blink, 0x100000 and 0x10000 mean no
            // warning, 0x800000 means alarm off.
            if ((dirtyFlags and 0x48L) != 0L) {
                dirtyFlags = dirtyFlags or (if (cannotBlink) 0x100L else 0x80L)
            }
            if ((dirtyFlags and 0x48L) != 0L) {
                dirtyFlags = dirtyFlags or (if (connected) 4194304L else 2097152L)
            }
            if ((dirtyFlags and 0x48L) != 0L) {
                dirtyFlags = dirtyFlags or (if (commandsAvailable) 67108864L else 33554432L)
            }
            if ((dirtyFlags and 0x48L) != 0L) {
                dirtyFlags = dirtyFlags or (if (noWarning) 1114112L else 557056L)
            }
            if ((dirtyFlags and 0x48L) != 0L) {
                dirtyFlags = dirtyFlags or (if (alarmActive) 0x1000000L else 0x800000L)
            }
            // Starts as simply not connected. It gains the in-use condition a few lines below,
            // while disconnected keeps the plain not-connected value for detailsDivider.
            offlineWhileInUse = !connected
            notAlarmActive = !alarmActive
            disconnected = offlineWhileInUse
        }
        // Read only when bit 0x100 was set, meaning the car cannot blink. That is the only case in
        // which honkVisible uses canHonk.
        var canHonk = if ((dirtyFlags and 0x100L) != 0L && car != null) car.canHonk else false
        val detailsDirty = dirtyFlags and 0x48L
        var inUseOnline: Boolean
        var detailsVisible: Boolean
        var commandsEnabled: Boolean
        // Combines connection and use states. inUseOnline is inUse and connected, detailsVisible
        // is connected or inUse, and commandsEnabled is commandsAvailable and connected. For
        // example, inUse true with connected false gives offlineWhileInUse true, inUseOnline false
        // and detailsVisible true.
        if (detailsDirty != 0L) {
            if (!inUse) {
                offlineWhileInUse = false
            }
            inUseOnline = if (inUse) connected else false
            detailsVisible = if (connected) true else inUse
            commandsEnabled = if (commandsAvailable) connected else false
            if (detailsDirty != 0L) {
                // When commands are enabled, the value ORed in includes bits 0x400 and 0x10000000.
                // Those bits make the code below reread canHonk and compute notInUse, so both are
                // only evaluated when commands are enabled.
                dirtyFlags = dirtyFlags or (if (commandsEnabled) 268452864L else 134226432L)
            }
        } else {
            commandsEnabled = false
            detailsVisible = false
            offlineWhileInUse = false
            inUseOnline = false
        }
        // Bit 0x100000 is set only when there is no warning. A location detail therefore shows
        // only if its text exists and no warning is present; a non-null warning leaves the flag
        // false.
        var locationDetailVisible = (dirtyFlags and 0x100000L) != 0L && locationDetailText != null
        var secondaryInfoVisible = if ((dirtyFlags and 0x10000L) != 0L) secondaryInfoText != null else false
        // The profile's alarmVisible is read only when bit 0x800000 says the alarm is off. An
        // active alarm forces the layout visible a few lines below regardless of that value.
        var alarmLayoutVisible = if ((dirtyFlags and 0x800000L) != 0L && car != null) car.alarmVisible else false
        val bindDirty = dirtyFlags and 0x48L
        val honkVisible: Boolean
        // Honk is visible only when the car cannot blink and can honk, so the honk and blink
        // buttons never both show. A warning hides the secondary info and location detail, taking
        // precedence over their own texts.
        if (bindDirty != 0L) {
            honkVisible = if (cannotBlink) canHonk else false
            if (!noWarning) {
                secondaryInfoVisible = false
            }
            if (!noWarning) {
                locationDetailVisible = false
            }
            if (alarmActive) {
                alarmLayoutVisible = true
            }
        } else {
            locationDetailVisible = false
            alarmLayoutVisible = false
            honkVisible = false
            secondaryInfoVisible = false
        }
        // Rereads canHonk when commands are enabled, because the earlier read happens only when
        // the car cannot blink. honkEnabled needs the value in both cases.
        if ((dirtyFlags and 0x400L) != 0L && car != null) {
            canHonk = car.canHonk
        }
        // Final enabled states: blink needs commands enabled and canBlink, honk needs commands
        // enabled and canHonk, and allow start needs commands enabled while the car is not in use.
        // For example, connected with commands available, not in use and able to blink gives blink
        // and allow start enabled, with honk hidden.
        val blinkEnabled = if (bindDirty != 0L && commandsEnabled) canBlink else false
        val notInUse = if ((dirtyFlags and 0x10000000L) != 0L) !inUse else false
        val honkEnabled: Boolean
        val allowStartEnabled: Boolean
        if (bindDirty != 0L) {
            honkEnabled = if (!commandsEnabled) false else canHonk
            allowStartEnabled = if (commandsEnabled) notInUse else false
        } else {
            allowStartEnabled = false
            honkEnabled = false
        }
        // Runs on the same 0x48 mask as the derivation, so every profile-driven text, visibility,
        // image and enabled state is written together in this block.
        if (bindDirty != 0L) {
            TextBindingAdapter.setText(this.titleView, title)
            ViewBindingAdapter.setVisibleIf(this.titleIcon, hasTitleIcon)
            ViewBindingAdapter.setImage(this.titleIcon, titleIconRes, titleIconTint)
            ViewBindingAdapter.setVisibleIf(this.readyLayout, notAlarmActive)
            this.allowStartButton.isEnabled = allowStartEnabled
            TextBindingAdapter.setText(this.statusDetailView, statusDetailText)
            ViewBindingAdapter.setVisibleIf(this.statusDetailView, noError)
            TextBindingAdapter.setText(this.statusView, statusText)
            ViewBindingAdapter.setVisibleIf(this.statusLayout, noError)
            this.blinkButton.isEnabled = blinkEnabled
            ViewBindingAdapter.setVisibleIf(this.blinkButton, canBlink)
            ViewBindingAdapter.setVisibleIf(this.connectionButton, showConnectionButton)
            ViewBindingAdapter.setImage(this.connectionButton, connectionIconRes, connectionIconTint)
            val list = this.itemList
            // The layout manager is created only once and reused afterwards. It is vertical and
            // reversed with stackFromEnd, so the list fills from its bottom edge.
            if (list.layoutManager == null) {
                val manager = LinearLayoutManager(list.context, RecyclerView.VERTICAL, true)
                manager.stackFromEnd = true
                list.layoutManager = manager
            }
            // A fresh adapter gets its items before it is attached and needs no notify call. A
            // reused adapter gets the new list and then notifyDataSetChanged so it redraws.
            if (list.adapter !is ItemListAdapter) {
                val adapter = ItemListAdapter()
                adapter.items = items
                list.adapter = adapter
            } else {
                val adapter = list.adapter as? ItemListAdapter
                if (adapter != null) {
                    adapter.items = items
                    adapter.notifyDataSetChanged()
                }
            }
            ViewBindingAdapter.setVisibleIf(this.detailsLayout, detailsVisible)
            ViewBindingAdapter.setVisibleIf(this.detailsDivider, disconnected)
            TextBindingAdapter.setText(this.fuelView, fuelText)
            ViewBindingAdapter.setTextColor(this.fuelView, stateColor)
            ViewBindingAdapter.setVisibleIf(this.connectedLabel, connected)
            TextBindingAdapter.setText(this.subtitleView, subtitle)
            ViewBindingAdapter.setVisibleIf(this.alarmLayout, alarmLayoutVisible)
            TextBindingAdapter.setText(this.locationDetailView, locationDetailText)
            ViewBindingAdapter.setVisibleIf(this.locationDetailView, locationDetailVisible)
            ViewBindingAdapter.setImage(this.locationIcon, 2131165399, locationIconTint)
            TextBindingAdapter.setText(this.locationView, locationText)
            ViewBindingAdapter.setVisibleIf(this.locationDetailLayout, locationDetailVisible)
            this.honkButton.isEnabled = honkEnabled
            ViewBindingAdapter.setVisibleIf(this.honkButton, honkVisible)
            TextBindingAdapter.setText(this.warningView, warningText)
            ViewBindingAdapter.setVisibleIf(this.warningView, hasWarning)
            ViewBindingAdapter.setVisibleIf(this.warningLayout, hasWarning)
            // The details button's enabled and visible states, and its label, all follow inUse
            // alone, independent of connection.
            this.detailsButton.isEnabled = inUse
            ViewBindingAdapter.setVisibleIf(this.detailsButton, inUse)
            ViewBindingAdapter.setVisibleIf(this.detailsLabel, inUse)
            ViewBindingAdapter.setVisibleIf(this.connectedDivider, inUseOnline)
            ViewBindingAdapter.setVisibleIf(this.offlineDividerTop, offlineWhileInUse)
            ViewBindingAdapter.setVisibleIf(this.offlineDividerMiddle, offlineWhileInUse)
            ViewBindingAdapter.setVisibleIf(this.offlineDividerBottom, offlineWhileInUse)
            TextBindingAdapter.setText(this.errorView, errorText)
            ViewBindingAdapter.setVisibleIf(this.errorView, hasError)
            ViewBindingAdapter.setImage(this.errorIcon, errorIconRes, null)
            ViewBindingAdapter.setVisibleIf(this.errorLayout, hasError)
            TextBindingAdapter.setText(this.secondaryInfoView, secondaryInfoText)
            ViewBindingAdapter.setVisibleIf(this.secondaryInfoView, secondaryInfoVisible)
            TextBindingAdapter.setText(this.infoView, infoText)
            ViewBindingAdapter.setVisibleIf(this.infoLayout, secondaryInfoVisible)
            this.lockButton.isEnabled = commandsEnabled
            ViewBindingAdapter.setVisibleIf(this.statusIconPlaceholder, noStatusIcon)
            this.statusIcon.isEnabled = commandsAvailable
            ViewBindingAdapter.setVisibleIf(this.statusIcon, hasStatusIcon)
            // statusIcon is enabled by commandsAvailable alone, not commandsEnabled, so it does
            // not depend on the connection. It is shown only when the profile supplies a non-zero
            // icon id, with the placeholder shown otherwise.
            ViewBindingAdapter.setImage(this.statusIcon, statusIconRes, 2131034941)
            TextBindingAdapter.setText(this.tripsView, tripsText)
            ViewBindingAdapter.setImage(this.syncIcon, 2131165472, stateColor)
            ViewBindingAdapter.setVisibleIf(this.scrollView, connected)
            TextBindingAdapter.setText(this.mileageView, mileageText)
            TextBindingAdapter.setText(this.noteView, noteText)
            ViewBindingAdapter.setVisibleIf(this.noteIcon, hasNoteIcon)
            ViewBindingAdapter.setImage(this.noteIcon, noteIconRes, noteIconTint)
            ViewBindingAdapter.setVisibleIf(this.noteLayout, hasNote)
            ViewBindingAdapter.setVisibleIf(this.extraIcon, hasExtraIcon)
            ViewBindingAdapter.setImage(this.extraIcon, extraIconRes, extraIconTint)
            this.unlockButton.isEnabled = commandsEnabled
        }
        // Bit 0x40 comes only from invalidateAll, so click listeners, fixed icons, the list
        // spacing and the bottom background are applied only on full invalidation, not on ordinary
        // profile updates.
        if ((dirtyFlags and 0x40L) != 0L) {
            this.allowStartButton.setOnClickListener(this.allowStartClickListener)
            this.blinkButton.setOnClickListener(this.blinkClickListener)
            this.connectionButton.setOnClickListener(this.connectionClickListener)
            val list = this.itemList
            val dimension = list.resources.getDimension(2131100488)
            // The spacing dimension is rounded to the nearest whole pixel. Index -1 appends the
            // decoration after any already on the list.
            list.addItemDecoration(SpacingItemDecoration(dimension.roundToInt()), -1)
            this.refreshLayout.setOnClickListener(this.refreshClickListener)
            this.tapArea.setOnClickListener(this.tapClickListener)
            ViewBindingAdapter.setImage(this.headerIcon, 2131165479, 2131034189)
            this.honkButton.setOnClickListener(this.honkClickListener)
            this.detailsButton.setOnClickListener(this.detailsClickListener)
            this.lockButton.setOnClickListener(this.lockClickListener)
            ViewBindingAdapter.setImage(this.footerIcon, 2131165409, 2131034146)
            this.tripsView.setOnClickListener(this.tripsClickListener)
            ViewBindingAdapter.clearBackground(this.bottomLayout)
            this.unlockButton.setOnClickListener(this.unlockClickListener)
        }
        // Reached on a scrollable change or a full invalidation; rootLayout's visibility simply
        // mirrors the scrollable value.
        if ((dirtyFlags and 0x44L) != 0L) {
            ViewBindingAdapter.setVisibleIf(this.rootLayout, scrollable)
        }
        // Reached on an expanded change or a full invalidation; the item list's visibility mirrors
        // expanded before the scroll is scheduled.
        if ((dirtyFlags and 0x42L) != 0L) {
            ViewBindingAdapter.setVisibleIf(this.itemList, expanded)
            val scrollView = this.scrollView
            // Posting to the main looper runs ScrollRunnable in a later message rather than inside
            // this pass, after the visibility change above has been applied.
            Handler(Looper.getMainLooper()).post(ScrollRunnable(scrollView, 3))
        }
        // Reached on a draggable change or a full invalidation, and forwards draggable to the sync
        // icon's syncing state.
        if ((dirtyFlags and 0x50L) != 0L) {
            this.syncIcon.setSyncing(draggable)
        }
    }

    public companion object {
        /**
         * Maps view ids to array slots 53 through 63 so mapBindings stores those views at fixed
         * indices. Slot 54 is one of them and is cast into the superclass's last LinearLayout
         * parameter.
         */
        @JvmField
        val sViewsWithIds: SparseIntArray = SparseIntArray().apply {
            put(2131296461, 53)
            put(2131296482, 54)
            put(2131296462, 55)
            put(2131296447, 56)
            put(2131296393, 57)
            put(2131296398, 58)
            put(2131296431, 59)
            put(2131296432, 60)
            put(2131296444, 61)
            put(2131296419, 62)
            put(2131296417, 63)
        }

        /**
         * Requests 64 slots, one more than the highest index used in sViewsWithIds, so every
         * listed slot fits in the array.
         */
        private fun mapBindings(view: View): Array<Any?> {
            return ViewDataBinding.mapBindings(null, view, 64, null, sViewsWithIds)
        }
    }
}
