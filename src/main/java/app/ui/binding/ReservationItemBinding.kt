/*
 * Binds one reservation list row. It maps nine views from the root, fills text, image and status
 * visibility from the reservation object, and turns clicks on the row and on the action button
 * into view model calls. The row click loads a car for the reservation's id, and the action button
 * posts the reservation to the view model's openUrlEvent. Click listeners and button backgrounds
 * are set on the first pass only, which invalidateAll marks with bit 2.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import bindingcore.BindingUtils
import clicks.ClickHandler
import clicks.ClickListener
import com.google.android.material.imageview.ShapeableImageView
import com.prirotor.app.R
import app.reservations.viewmodel.CarLoadCallback
import textadapters.TextBindingAdapter
import uiadapters.ImageBindingAdapter
import viewadapters.ViewBindingAdapter

/**
 * The mapped array is read by fixed index. Index 0 is the ConstraintLayout, 1 the image, 5 the
 * ImageButton, 4 the ImageView, and 2, 3, 6 and 7 the TextViews. sViewsWithIds places owner_layout
 * in slot 8, which is not passed to the base class.
 */
class ReservationItemBinding private constructor(
    root: View,
    indexAndArray: Array<Any?>
) : BaseItemBinding(
        null,
        root,
        indexAndArray[2] as TextView,
        indexAndArray[1] as ShapeableImageView,
        indexAndArray[0] as ConstraintLayout,
        indexAndArray[3] as TextView,
        indexAndArray[5] as ImageButton,
        indexAndArray[4] as ImageView,
        indexAndArray[7] as TextView,
        indexAndArray[6] as TextView
    ), ClickHandler {
    /**
     * Starts at -1, but init ends with invalidateAll, which sets it to 2.
     */
    var mDirtyFlags: Long = -1L
    val mCallback1: ClickListener
    val mCallback2: ClickListener

    constructor(root: View) : this(root, BindingUtils.mapBindings(root, 9, null, sViewsWithIds))

    /**
     * Clears each mapped view's tag and sets the root tag before the listeners are created. The
     * last step, invalidateAll, schedules the first full bind.
     */
    init {
        this.subtitleText.setTag(null)
        this.iconView.setTag(null)
        this.rootLayout.setTag(null)
        this.statusText.setTag(null)
        this.actionButton.setTag(null)
        this.secondaryButton.setTag(null)
        this.headerText.setTag(null)
        this.footerText.setTag(null)
        setRootTag(root)
        mCallback1 = ClickListener(this, 1)
        mCallback2 = ClickListener(this, 2)

        invalidateAll()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2
        }
        requestRebind()
    }

    override fun onFieldChange(index: Int, setValue: Int, value: Any?): Boolean {
        return false
    }

    /**
     * id 1 comes from mCallback1 on the row, and id 2 from mCallback2 on the action button. Other
     * ids are ignored.
     */
    override fun handleCallback(id: Int) {
        when (id) {
            1 -> {
                val item = reservation
                if (item != null) {
                    val viewModel = item.viewModel
                    if (viewModel != null) {
                        val reservationId = item.id
                        // Any null along the chain (reservation, its view model, its id) makes the
                        // click do nothing. loading is set to true before loadCar, so the view
                        // model shows progress while the request runs.
                        if (reservationId != null) {
                            val longValue = reservationId.toLong()
                            viewModel.loading.set(true)
                            val callback = CarLoadCallback(viewModel, longValue)
                            viewModel.repository.loadCar(longValue, callback, true)
                        }
                    }
                }
            }
            2 -> {
                val item = reservation
                if (item != null) {
                    val viewModel = item.viewModel
                    if (viewModel != null) {
                        viewModel.openUrlEvent.post(item)
                    }
                }
            }
        }
    }

    /**
     * Mask 3 covers bit 2 from invalidateAll and also bit 1. If reservation is null, every text is
     * set to null, the image loads with a null URL and statusText is hidden.
     */
    override fun executeBindings() {
        val dirtyFlagsOrJava: Long
        synchronized(this) {
            dirtyFlagsOrJava = mDirtyFlags
            mDirtyFlags = 0
        }
        val item = reservation
        var statusVisible = false
        var avatarUrl: String? = null
        var status: CharSequence? = null
        var header: CharSequence? = null
        var subtitle: CharSequence? = null
        var footer: CharSequence? = null
        if ((dirtyFlagsOrJava and 3L) != 0L) {
            if (item != null) {
                avatarUrl = item.avatarUrl
                status = item.status
                header = item.headerText
                subtitle = item.subtitle
                footer = item.footerText
            }
            // The status row is visible only when status is non-null. An empty but non-null status
            // still shows it.
            if (status != null) {
                statusVisible = true
            }
        }
        if ((dirtyFlagsOrJava and 3L) != 0L) {
            TextBindingAdapter.setText(subtitleText, subtitle)
            ImageBindingAdapter.loadImage(iconView, avatarUrl, 2131165392, true)
            TextBindingAdapter.setText(statusText, status)
            ViewBindingAdapter.setVisible(statusText, statusVisible)
            TextBindingAdapter.setText(headerText, header)
            TextBindingAdapter.setText(footerText, footer)
        }
        // Listeners and static backgrounds are only set on the first pass.
        if ((dirtyFlagsOrJava and 2L) != 0L) {
            rootLayout.setOnClickListener(mCallback1)
            actionButton.setOnClickListener(mCallback2)
            ViewBindingAdapter.setBackground(actionButton, 2131165411, null)
            ViewBindingAdapter.setBackground(secondaryButton, 2131165383, 2131034189)
        }
    }

    companion object {
        val sViewsWithIds: SparseIntArray = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.owner_layout, 8)
        }
    }
}
