/*
 * Setting trip marks bit 1 and invalidateAll marks bit 2. When either bit is set, executeBindings
 * snapshots the bits and rewrites every row view in one pass. Each label gets the trip's text,
 * shows only when that text is non-null, and takes one of two colors chosen by highlighted; each
 * of the three grouping rows shows while either of its two labels does. The origin row and its
 * labels are always emptied and hidden. Clicks call into the trip's dashboard view model: action 1
 * selects the trip and action 2 shares it.
 */
package app.ui.binding

import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import adapters.ViewBindingAdapter
import base.BindingUtils
import app.callbacks.ClickListener
import app.callbacks.ClickHandler
import resources.DrawableResolver
import texts.TextBindingAdapter
import trips.Trip
import trips.backgroundRes
import trips.clickable
import trips.dateText
import trips.detailText
import trips.emit
import trips.highlighted
import trips.iconText
import trips.noteText
import trips.selectTrips
import trips.shareUri
import trips.statusText
import trips.timeText
import trips.update
import trips.vin

/**
 * Binds one Trip onto a fixed layout of fourteen views, and receives the row and button clicks
 * through ClickHandler.
 */
class TripItemBinding private constructor(root: View, bindings: Array<Any?>) : BindingUtils(null, root, 0), ClickHandler {
    /**
     * These fields are filled from the slots mapBindings returns, with slot 0 being the root
     * layout and slot 1 the action button.
     */
    val actionButton: ImageButton
    val rootLayout: ConstraintLayout
    val originLabel: TextView
    val destinationLabel: TextView
    val originRow: LinearLayout
    val dateLabel: TextView
    val timeLabel: TextView
    val detailsRow: LinearLayout
    val statusLabel: TextView
    val noteLabel: TextView
    val summaryRow: LinearLayout
    val iconLabel: TextView
    val detailLabel: TextView
    val footerRow: LinearLayout
    var trip: Trip? = null
        // As data binding's generated setter: the new trip marks its bit dirty and rebinds.
        set(value) {
            field = value
            synchronized(this) { mDirtyFlags = mDirtyFlags or 1L }
            requestRebind()
        }
    /**
     * Starts with every bit set until init's invalidateAll replaces it with bit 2. Bit 1 means a
     * new trip and bit 2 a full rebind.
     */
    var mDirtyFlags = -1L
    /**
     * mCallback1 carries action 1 from the root layout, and mCallback2 carries action 2 from the
     * action button.
     */
    val mCallback1: ClickListener
    val mCallback2: ClickListener

    /**
     * Maps fourteen view slots with no extra id table.
     */
    constructor(root: View) : this(root, BindingUtils.mapBindings(root, 14, null, null))

    init {
        actionButton = bindings[1] as ImageButton
        rootLayout = bindings[0] as ConstraintLayout
        originLabel = bindings[9] as TextView
        destinationLabel = bindings[10] as TextView
        originRow = bindings[8] as LinearLayout
        dateLabel = bindings[12] as TextView
        timeLabel = bindings[13] as TextView
        detailsRow = bindings[11] as LinearLayout
        statusLabel = bindings[3] as TextView
        noteLabel = bindings[4] as TextView
        summaryRow = bindings[2] as LinearLayout
        iconLabel = bindings[6] as TextView
        detailLabel = bindings[7] as TextView
        footerRow = bindings[5] as LinearLayout
        actionButton.tag = null
        rootLayout.tag = null
        originLabel.tag = null
        destinationLabel.tag = null
        originRow.tag = null
        dateLabel.tag = null
        timeLabel.tag = null
        detailsRow.tag = null
        statusLabel.tag = null
        noteLabel.tag = null
        summaryRow.tag = null
        iconLabel.tag = null
        detailLabel.tag = null
        footerRow.tag = null
        setRootTag(root)
        // Both callbacks are built before invalidateAll, so the first pass can install them on the
        // row and the button.
        mCallback1 = ClickListener(this, 1)
        mCallback2 = ClickListener(this, 2)
        invalidateAll()
    }

    override fun handleCallback(action: Int) {
        // A row click needs the trip, its view model and a non-null tripId, or nothing happens.
        // The VIN is pushed to vinState first, then the trip is selected as a one-element list
        // holding its tripId as a Long.
        if (action == 1) {
            val trip = trip
            if (trip != null) {
                val dashboardViewModel = trip.viewModel
                if (dashboardViewModel != null) {
                    val tripId = trip.tripId
                    if (tripId != null) {
                        val id = tripId.toLong()
                        val tripVin = trip.vin
                        dashboardViewModel.vinState.update(tripVin)
                        dashboardViewModel.selectTrips(listOf(id))
                    }
                }
            }
        } else if (action == 2) {
            val trip = trip
            if (trip != null) {
                val dashboardViewModel = trip.viewModel
                if (dashboardViewModel != null) {
                    val tripId = trip.id
                    dashboardViewModel.selectedIdState.update(tripId)
                    val uri = trip.shareUri
                    val shareText = uri?.toString()
                    dashboardViewModel.shareEvent.emit(shareText)
                }
            }
        }
    }

    override fun executeBindings() {
        var flags = 0L
        // The flags are snapshotted and cleared under the lock, so bits set during the pass
        // survive for the next one.
        synchronized(this) {
            flags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val trip = trip
        val dirty = flags and 3L
        var colorRes = 0
        var statusText: CharSequence? = null
        var statusTextColor = 0
        var dateText: CharSequence? = null
        var detailText: CharSequence? = null
        var noteText: CharSequence? = null
        var hasDetail = false
        var hasNote = false
        var noteTextColor = 0
        var detailTextColor = 0
        var timeTextColor = 0
        var iconTextColor = 0
        var timeText: CharSequence? = null
        var backgroundRes = 0
        var isClickable = false
        var hasShareUri = false
        var hasTime = false
        var hasDate = false
        var iconText: CharSequence? = null
        var originTextColor = 0
        var hasStatus = false
        var dateTextColor = 0
        var destinationTextColor = 0
        var hasIcon = false
        if (dirty != 0L) {
            var shareUri: Uri? = null
            var highlighted = false
            // With no trip, every text stays null, every has-flag is false, backgroundRes is 0 and
            // highlighted is false. The pass then hides all labels and rows, leaves the background
            // untouched, makes the row unclickable and uses the non-highlighted colors.
            if (trip != null) {
                timeText = trip.timeText
                backgroundRes = trip.backgroundRes
                detailText = trip.detailText
                noteText = trip.noteText
                isClickable = trip.clickable
                shareUri = trip.shareUri
                dateText = trip.dateText
                iconText = trip.iconText
                highlighted = trip.highlighted
                statusText = trip.statusText
            }
            if (dirty != 0L) {
                flags = flags or if (highlighted) 11152032L else 5576016L
            }
            hasTime = timeText != null
            hasDetail = detailText != null
            hasNote = noteText != null
            hasShareUri = shareUri != null
            hasDate = dateText != null
            hasIcon = iconText != null
            // highlighted picks one of two color resources for all eight labels and for the action
            // button tint. The labels get the resolved color, while the button gets the resource
            // id held in colorRes.
            noteTextColor = if (highlighted) BindingUtils.getColorFromResource(noteLabel, 2131034168) else BindingUtils.getColorFromResource(noteLabel, 2131034145)
            statusTextColor = if (highlighted) BindingUtils.getColorFromResource(statusLabel, 2131034168) else BindingUtils.getColorFromResource(statusLabel, 2131034145)
            destinationTextColor = if (highlighted) BindingUtils.getColorFromResource(destinationLabel, 2131034168) else BindingUtils.getColorFromResource(destinationLabel, 2131034145)
            colorRes = if (highlighted) 2131034168 else 2131034145
            originTextColor = if (highlighted) BindingUtils.getColorFromResource(originLabel, 2131034168) else BindingUtils.getColorFromResource(originLabel, 2131034145)
            detailTextColor = if (highlighted) BindingUtils.getColorFromResource(detailLabel, 2131034168) else BindingUtils.getColorFromResource(detailLabel, 2131034145)
            timeTextColor = if (highlighted) BindingUtils.getColorFromResource(timeLabel, 2131034168) else BindingUtils.getColorFromResource(timeLabel, 2131034145)
            dateTextColor = if (highlighted) BindingUtils.getColorFromResource(dateLabel, 2131034168) else BindingUtils.getColorFromResource(dateLabel, 2131034145)
            iconTextColor = if (highlighted) BindingUtils.getColorFromResource(iconLabel, 2131034168) else BindingUtils.getColorFromResource(iconLabel, 2131034145)
            hasStatus = statusText != null
            if ((flags and 3L) != 0L) {
                flags = flags or if (hasDate) 32768L else 16384L
            }
            if ((flags and 3L) != 0L) {
                flags = flags or if (hasIcon) 134217728L else 67108864L
            }
            if ((flags and 3L) != 0L) {
                flags = flags or 0x1000000L
            }
            if ((flags and 3L) != 0L) {
                flags = flags or if (hasStatus) 8L else 4L
            }
        }
        val rowsDirty = flags and 3L
        val hasSummary: Boolean
        val hasFooter: Boolean
        val hasDetails: Boolean
        // Each grouping row is visible while either of its labels is. For example, a trip with a
        // note but no status hides statusLabel yet still shows summaryRow; with neither, the row
        // is hidden.
        if (rowsDirty != 0L) {
            hasSummary = hasStatus || hasNote
            hasFooter = hasIcon || hasDetail
            hasDetails = hasDate || hasTime
        } else {
            hasDetails = false
            hasSummary = false
            hasFooter = false
        }
        if ((flags and 2L) != 0L) {
            // The button's listener is set only on full rebinds, while the row's listener is set
            // on every pass that touches the rows.
            actionButton.setOnClickListener(mCallback2)
        }
        if (rowsDirty != 0L) {
            // The button is available only when the trip has a share Uri, which is the value
            // action 2 sends out.
            ViewBindingAdapter.setAvailable(actionButton, hasShareUri)
            ViewBindingAdapter.setTintedBackground(actionButton, 2131165368, colorRes)
            // Focusable and clickable both follow trip.clickable, but the row's listener is
            // installed either way.
            rootLayout.isFocusable = isClickable
            // A zero resource or a null drawable leaves the current background in place, so a trip
            // without one keeps whatever background the row showed before.
            if (backgroundRes != 0) {
                val background = DrawableResolver.getDrawable(rootLayout.context, backgroundRes)
                if (background != null) {
                    rootLayout.background = background
                }
            }
            rootLayout.setOnClickListener(mCallback1)
            rootLayout.isClickable = isClickable
            // The origin and destination labels are emptied and hidden, and their row hidden,
            // whatever the trip holds.
            TextBindingAdapter.setText(originLabel, null)
            originLabel.setTextColor(originTextColor)
            ViewBindingAdapter.setVisible(originLabel, false)
            TextBindingAdapter.setText(destinationLabel, null)
            destinationLabel.setTextColor(destinationTextColor)
            ViewBindingAdapter.setVisible(destinationLabel, false)
            ViewBindingAdapter.setVisible(originRow, false)
            TextBindingAdapter.setText(dateLabel, dateText)
            dateLabel.setTextColor(dateTextColor)
            ViewBindingAdapter.setVisible(dateLabel, hasDate)
            TextBindingAdapter.setText(timeLabel, timeText)
            timeLabel.setTextColor(timeTextColor)
            ViewBindingAdapter.setVisible(timeLabel, hasTime)
            ViewBindingAdapter.setVisible(detailsRow, hasDetails)
            TextBindingAdapter.setText(statusLabel, statusText)
            statusLabel.setTextColor(statusTextColor)
            ViewBindingAdapter.setVisible(statusLabel, hasStatus)
            TextBindingAdapter.setText(noteLabel, noteText)
            noteLabel.setTextColor(noteTextColor)
            ViewBindingAdapter.setVisible(noteLabel, hasNote)
            ViewBindingAdapter.setVisible(summaryRow, hasSummary)
            TextBindingAdapter.setText(iconLabel, iconText)
            iconLabel.setTextColor(iconTextColor)
            ViewBindingAdapter.setVisible(iconLabel, hasIcon)
            TextBindingAdapter.setText(detailLabel, detailText)
            detailLabel.setTextColor(detailTextColor)
            ViewBindingAdapter.setVisible(detailLabel, hasDetail)
            ViewBindingAdapter.setVisible(footerRow, hasFooter)
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Replaces the flags with bit 2 alone, which passes both the rows mask and the
            // button-listener check.
            mDirtyFlags = 2L
        }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    /**
     * No observable fields are registered, so a field change never marks a bit.
     */
    override fun onFieldChange(localFieldId: Int, fieldId: Int, variable: Any?): Boolean {
        return false
    }

    companion object {
        const val NONE = 0
    }
}
