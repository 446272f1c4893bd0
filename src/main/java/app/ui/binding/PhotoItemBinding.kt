/*
 * Binds one PhotoItem onto a photo row: title and subtitle text, a photo loaded with Glide from
 * the item's image Uri, and four status views, of which at most one is visible for the item's
 * PhotoStatus. Changes arrive three ways: setPhoto marks bit 4, the image and status observable
 * holders mark bits 1 and 2 through onFieldChange, and invalidateAll resets the flags to bit 8.
 * Each of these paths only sets flags, and executeBindings later snapshots and clears them and
 * refreshes only the views whose mask they hit. A tap on the row marks the item selected in its
 * owner and then emits a delete event for it.
 */
package app.ui.binding

import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.prirotor.app.R
import com.prirotor.app.entity.photo.PhotoView.PhotoStatus
import adapters.ViewBindingAdapter
import base.BindingUtils
import base.ObservableValue
import cache.ImageOptions
import click.ClickHandler
import click.ClickListener
import image.glide.DrawableRequestBuilder
import image.glide.AppRequestManager
import resources.DrawableResolver
import texts.TextBindingAdapter
import app.observable.update
import app.observable.value
import app.ui.edit.PhotoItem
import app.ui.event.emit
import image.glide.asType
import image.glide.loadDrawable
import image.glide.loadPath
import image.glide.withDefaults
import image.glide.withOptions

class PhotoItemBinding private constructor(root: View, bindings: Array<Any?>) : ProfileHeaderBinding(
    null,
    root,
    bindings[0] as ConstraintLayout,
    bindings[3] as ImageView,
    bindings[4] as ImageView,
    bindings[5] as ProgressBar,
    bindings[7] as TextView,
    bindings[2] as ImageView,
    bindings[1] as ShapeableImageView,
    bindings[6] as TextView
), ClickListener {
    /**
     * Starts with every bit set, and init's invalidateAll replaces it with bit 8 before requesting
     * a rebind. Bit 1 means the image holder changed, bit 2 the status holder changed, bit 4 a new
     * PhotoItem, and bit 8 a full rebind.
     */
    var mDirtyFlags = -1L
    /**
     * Routes root clicks into handleCallback with action 1. It is built in init before
     * invalidateAll, so the first pass can install it.
     */
    val mCallback: ClickHandler

    /**
     * Maps nine view slots from the layout; only slot 8 comes through the sViewsWithIds table.
     */
    constructor(root: View) : this(root, BindingUtils.mapBindings(root, 9, null, sViewsWithIds))

    init {
        // Views without a field of their own are still type-checked
        bindings[8] as FrameLayout?
        this.root.tag = null
        avatar.tag = null
        background.tag = null
        progress.tag = null
        title.tag = null
        icon.tag = null
        image.tag = null
        subtitle.tag = null
        setRootTag(root)
        mCallback = ClickHandler(this, 1)
        invalidateAll()
    }

    override fun executeBindings() {
        var dirtyFlags = 0L
        // The flags are snapshotted and cleared under the lock, so a bit set while this pass runs
        // stays set for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val viewModel = mViewModel
        var titleText: CharSequence? = null
        var subtitleText: CharSequence? = null
        var imageUri: Uri? = null
        var isPending = false
        var isUploading = false
        var isError = false
        var isDone = false
        // Each mask combines one source bit with bits 4 and 8: 0xc for the texts, 0xd for the
        // image and 0xe for the status. A new item or a full rebind therefore refreshes
        // everything, while a holder change touches only its own views.
        if ((dirtyFlags and 0xfL) != 0L) {
            // With no item both texts stay null, so the title and subtitle are cleared.
            if ((dirtyFlags and 0xcL) != 0L && viewModel != null) {
                subtitleText = viewModel.subtitle
                titleText = viewModel.title
            }
            if ((dirtyFlags and 0xdL) != 0L) {
                val imageHolder = viewModel?.image
                // Slot 0 here matches localFieldId 0 in onFieldChange, and a null holder is passed
                // when there is no item.
                updateRegistration(0, imageHolder)
                imageUri = imageHolder?.value as Uri?
            }
            if ((dirtyFlags and 0xeL) != 0L) {
                val statusHolder = viewModel?.status
                // Slot 1 matches localFieldId 1 in onFieldChange. A null status leaves all four
                // flags false, so every status view is hidden; UPLOADING, for example, sets only
                // isUploading, which shows only the progress bar.
                updateRegistration(1, statusHolder)
                val status = statusHolder?.value as PhotoStatus?
                isUploading = status === PhotoStatus.UPLOADING
                isDone = status === PhotoStatus.UPLOADED
                isError = status === PhotoStatus.ERROR
                isPending = status === PhotoStatus.PENDING
            }
        }
        if ((dirtyFlags and 8L) != 0L) {
            // Installed only on full rebinds (bit 8), because the callback object never changes
            // after init.
            root.setOnClickListener(mCallback)
        }
        if ((dirtyFlags and 0xeL) != 0L) {
            // Each view is tied to one status: avatar to ERROR, background to PENDING, progress to
            // UPLOADING and icon to UPLOADED.
            ViewBindingAdapter.setVisible(avatar, isError)
            ViewBindingAdapter.setVisible(background, isPending)
            ViewBindingAdapter.setVisible(progress, isUploading)
            ViewBindingAdapter.setVisible(icon, isDone)
        }
        if ((dirtyFlags and 0xcL) != 0L) {
            TextBindingAdapter.setText(title, titleText)
            TextBindingAdapter.setText(subtitle, subtitleText)
        }
        if ((dirtyFlags and 0xdL) != 0L) {
            val photoImage = image
            // The same resolved drawable is the fallback image when there is no Uri, and the
            // placeholder and error image when there is one.
            val drawable = DrawableResolver.getDrawable(photoImage.context, 2131165457)
            // With a Uri, its path is loaded as a file path. skipMemoryCache(true) makes Glide
            // bypass its memory cache, so a later bind of the same path decodes the file again
            // instead of reusing a bitmap held in memory.
            if (imageUri != null) {
                val manager = Glide.with(photoImage.context) as AppRequestManager
                val path = imageUri.path
                ((manager.asType(Drawable::class.java) as DrawableRequestBuilder).loadPath(path) as DrawableRequestBuilder)
                    .withOptions(ImageOptions.PRESET)
                    .skipMemoryCache(true)
                    .placeholder(drawable)
                    .error(drawable)
                    .into(photoImage)
            } else {
                (((Glide.with(photoImage.context) as AppRequestManager).asType(Drawable::class.java) as DrawableRequestBuilder)
                    .loadDrawable(drawable) as DrawableRequestBuilder)
                    .withDefaults()
                    .into(photoImage)
            }
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Replaces the flags rather than ORing into them, because bit 8 alone satisfies every
            // mask in executeBindings.
            mDirtyFlags = 0x8L
        }
        requestRebind()
    }

    /** The row's photo (the layout's one variable, bit 4). */
    fun setPhoto(photo: PhotoItem?) {
        // The item is stored before its bit is set, so the pass that bit triggers reads the new
        // item.
        mViewModel = photo
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Any variableId is accepted. Null counts as a PhotoItem? and clears the row, while any
        // other type returns false without touching the binding.
        if (value !is PhotoItem?) return false
        setPhoto(value)
        return true
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    /**
     * The action code is ignored because the root is the only view given mCallback. Nothing
     * happens without an item or an owner; otherwise the owner's selected id is set to this item
     * before the delete event carries the item itself.
     */
    override fun handleCallback(action: Int) {
        val viewModel = mViewModel
        if (viewModel != null) {
            val handler = viewModel.owner
            if (handler != null) {
                handler.selectedPhotoId.update(viewModel.id)
                handler.deletePhotoEvent.emit(viewModel)
            }
        }
    }

    /**
     * Only fieldId 0 marks a bit on either registered holder: slot 0 goes through onPhotoChanged
     * for bit 1, and slot 1 sets bit 2 here. Any other slot or field id returns false and leaves
     * the flags alone.
     */
    override fun onFieldChange(localFieldId: Int, variable: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                variable as ObservableValue?
                return onPhotoChanged(fieldId)
            }
            1 -> {
                variable as ObservableValue?
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 2L
                    }
                    return true
                }
            }
        }
        return false
    }

    fun onPhotoChanged(position: Int): Boolean {
        if (position == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 1L
            }
            return true
        }
        return false
    }

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            // Slot 8 is the FrameLayout that init type-checks but keeps no field for.
            sViewsWithIds.put(R.id.profile_header, 8)
        }
    }
}
