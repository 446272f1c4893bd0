package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.binding.ViewBindings
import app.car.edit.CarDetailLambda
import app.car.edit.CarDetailViewModel
import app.format.letBoth
import com.prirotor.app.R

/**
 * Binds CarDetailViewModel to car_detail_fragment: the car's avatar, the edit form rows, the
 * loading indicator and the edit and save buttons. Slots: 0 root, 1 toolbar, 2 avatar, 3 progress,
 * 4 form list, 5 edit button, 6 save button.
 * Dirty bits: 0x1 loading, 0x2 form rows, 0x4 car, 0x8 editing, 0x10 save mode, 0x20 view model.
 */
class CarDetailFragmentBinding private constructor(root: View, bindings: Array<Any?>) :
    ViewDataBinding(null, root, 6) {
    @JvmField val rootLayout = bindings[0] as LinearLayout
    @JvmField val toolbar = bindings[1] as Toolbar
    @JvmField val avatar = bindings[2] as AppCompatImageView
    @JvmField val progress = bindings[3] as ProgressBar
    @JvmField val formList = bindings[4] as RecyclerView
    @JvmField val editButton = bindings[5] as Button
    @JvmField val saveButton = bindings[6] as Button

    private var dirtyFlags = -1L

    var viewModel: CarDetailViewModel? = null
        set(value) {
            field = value
            synchronized(this) { dirtyFlags = dirtyFlags or 0x20L }
            requestRebind()
        }

    constructor(root: View) : this(root, mapBindings(null, root, 7, null, viewIds))

    init {
        rootLayout.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 0x20L }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (value !is CarDetailViewModel?) return false
        viewModel = value
        return true
    }

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        synchronized(this) { dirtyFlags = dirtyFlags or (1L shl localFieldId) }
        return true
    }

    override fun executeBindings() {
        val flags = synchronized(this) { dirtyFlags.also { dirtyFlags = 0L } }
        val model = viewModel
        if ((flags and 0x21L) != 0L) {
            updateRegistration(0, model?.loadingFlag)
            progress.visibility = if (model?.loadingFlag?.get() == true) View.VISIBLE else View.GONE
        }
        if ((flags and 0x22L) != 0L) {
            // The rows the car has (the form loader's enabled rows): a petrol car has no battery rows.
            updateLiveDataRegistration(1, model?.errorLiveData)
            ViewBindings.bindSimpleList(formList, model?.errorLiveData?.value)
        }
        if ((flags and 0x2CL) != 0L) {
            updateLiveDataRegistration(2, model?.carLiveData)
            val car = model?.carLiveData?.value
            // A local avatar file (a photo just taken) wins over the car's picture on the server.
            updateRegistration(3, car?.avatarUri)
            val localAvatar = car?.avatarUri?.get()
            if (localAvatar != null) avatar.setImageURI(localAvatar)
            else ViewBindings.loadImage(avatar, car?.imageUri, null, true)
        }
        if ((flags and 0x38L) != 0L) {
            updateRegistration(4, model?.refreshingFlag)
            updateRegistration(5, model?.editModeFlag)
            val editing = model?.refreshingFlag?.get() == true
            val saveMode = model?.editModeFlag?.get() == true
            editButton.visibility = if (saveMode && !editing) View.VISIBLE else View.GONE
            saveButton.visibility = if (saveMode && editing) View.VISIBLE else View.GONE
        }
        if ((flags and 0x20L) != 0L) {
            // Edit opens the rows for input; save leaves editing and sends the edit body.
            editButton.setOnClickListener { viewModel?.refreshingFlag?.set(true) }
            saveButton.setOnClickListener {
                viewModel?.let { vm ->
                    vm.refreshingFlag.set(false)
                    letBoth(vm.carIdState.get(), vm.editBodyState.get(), CarDetailLambda(vm, 0))
                }
            }
            avatar.setOnClickListener { viewModel?.openGalleryEvent?.k(null) }
            avatar.setOnLongClickListener { viewModel?.openCameraEvent?.k(null); true }
        }
    }

    companion object {
        private val viewIds = SparseIntArray().apply {
            put(R.id.carDetailFragment, 1)
            put(R.id.car_detail_avatar, 2)
            put(R.id.car_detail_progress, 3)
            put(R.id.car_detail_list, 4)
            put(R.id.car_detail_edit, 5)
            put(R.id.car_detail_save, 6)
        }
    }
}
