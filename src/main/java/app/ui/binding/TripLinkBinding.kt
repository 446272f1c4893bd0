/*
 * Drives a bar of player controls tied to a DashboardViewModel track. The root is shown while
 * playing is true, the three image buttons get a tinted background after each full rebind, and the
 * close button's text is underlined and its click emits the track's linkEvent. setPlaying marks
 * bit 1 and setTrack marks bit 2, each notifying property listeners and requesting a rebind.
 * invalidateAll resets the flags to bit 4, and executeBindings applies only the steps whose bits
 * are set.
 */
package app.ui.binding

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import adapters.ViewBindingAdapter
import base.BindingUtils
import app.callbacks.ClickListener
import app.callbacks.ClickHandler
import app.carinfo.DashboardViewModel
import trips.emit
import trips.mPlaying
import trips.rootLayout

class TripLinkBinding private constructor(root: View, bindings: Array<Any?>) : PlayerControlsBinding(null, root, bindings[0] as ConstraintLayout, bindings[3] as ImageView, bindings[2] as ImageView, bindings[1] as ImageView, bindings[4] as Button), ClickHandler {
    /**
     * Starts with every bit set until init's invalidateAll replaces it with bit 4.
     */
    var mDirtyFlags = -1L
    val mCallback: ClickListener

    /**
     * Maps seven slots; slots 5 and 6 come from sViewsWithIds and are only type-checked in init.
     */
    constructor(root: View) : this(root, BindingUtils.mapBindings(root, 7, null, sViewsWithIds))

    init {
        // Views without a field of their own are still type-checked
        bindings[6] as TextView?
        bindings[5] as TextView?
        rootLayout.tag = null
        prevButton.tag = null
        playButton.tag = null
        nextButton.tag = null
        closeButton.tag = null
        setRootTag(root)
        mCallback = ClickListener(this, 1)
        invalidateAll()
    }

    /**
     * Bit 2 is set here, but no step in executeBindings tests it; the track matters only when the
     * close button is clicked.
     */
    override fun setTrack(track: DashboardViewModel?) {
        mTrack = track
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 2L
        }
        // Property-change listeners are notified before the rebind is requested.
        notifyPropertyChanged(10)
        requestRebind()
    }

    override fun setPlaying(playing: Boolean) {
        mPlaying = playing
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 1L
        }
        notifyPropertyChanged(24)
        requestRebind()
    }

    override fun executeBindings() {
        var dirtyFlags = 0L
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val playing = mPlaying
        // Visibility follows playing on a playing change or a full rebind (mask 5); a track change
        // alone does not touch it.
        if ((dirtyFlags and 5L) != 0L) {
            ViewBindingAdapter.setVisible(rootLayout, playing)
        }
        // This step runs only after invalidateAll, because nothing in it depends on the bound
        // variables.
        if ((dirtyFlags and 4L) != 0L) {
            ViewBindingAdapter.setTintedBackground(prevButton, 2131165397, 2131034167)
            ViewBindingAdapter.setTintedBackground(playButton, 2131165397, 2131034167)
            ViewBindingAdapter.setTintedBackground(nextButton, 2131165397, 2131034167)
            closeButton.setOnClickListener(mCallback)
            run {
                // The underline spans the whole text read from the button at this moment, so text
                // set on the button later is not underlined.
                val stringValue = closeButton.getText()
                val spannableString = SpannableString.valueOf(stringValue)
                spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0x12)
                closeButton.setText(spannableString)
            }
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L
        }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    override fun handleCallback(action: Int) {
        // action is ignored because the close button is the only view given mCallback. Without a
        // track the click does nothing.
        val track = mTrack
        if (track != null) {
            track.linkEvent.emit(null)
        }
    }

    override fun onFieldChange(localFieldId: Int, fieldId: Int, variable: Any?): Boolean {
        return false
    }

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            // Slots 5 and 6 are the two TextViews that init type-checks but keeps no field for.
            sViewsWithIds.put(2131296854, 5)
            sViewsWithIds.put(2131296850, 6)
        }
    }
}
