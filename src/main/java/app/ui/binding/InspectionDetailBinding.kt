/*
 * Binds an inspection screen's view model to its views: two loading includes, four lists with
 * their empty texts, a subtitle, and the lock, unlock, load and upload buttons. Observable fields
 * and LiveData are registered under numeric ids, and a change to one of them sets one bit in
 * dirtyFlags. executeBindings takes and clears those bits under the object lock, re-reads only the
 * sources whose masks match, and pushes the values into the views and the two includes. Clicks
 * reach handleCallback through four ClickListeners created in init; they start car commands, a car
 * request, photo resubmission or an inspection upload. init must run invalidateAll last, after the
 * listeners exist, because the first full pass attaches them.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirotor.app.R
import com.prirotor.app.entity.photo.PhotoView.PhotoStatus
import com.prirotor.app.entity.rest.InspectionBodyModel

import app.binding.ViewBindings
import app.binding.TextBindingAdapter
import app.binding.ViewBindingAdapter
import app.callbacks.ClickHandler
import app.callbacks.ClickListener
import app.callbacks.MultiCaseLambda
import app.car.lambdas.CarCommand
import app.car.lambdas.InspectionRequestLambda
import app.car.lambdas.SpacingDecoration
import app.inspect.InspectionCallback
import app.network.ApiRequest
import app.auth.send
import app.ui.cars.CarListAdapter
import app.ui.cars.ChatListAdapter
import app.ui.cars.SimpleRowAdapter

class InspectionDetailBinding private constructor(view: View, bindings: Array<Any?>) : InspectionDetailLayoutBinding(
    null,
    view,
    bindings[6] as RecyclerView,
    bindings[5] as TextView,
    bindings[1] as ConstraintLayout,
    bindings[3] as RecyclerView,
    bindings[2] as TextView,
    bindings[17] as AppBarIncludeBinding?,
    bindings[14] as Button,
    bindings[12] as FrameLayout,
    bindings[8] as RecyclerView,
    bindings[7] as TextView,
    bindings[4] as Button,
    bindings[16] as AppBarIncludeBinding?,
    bindings[11] as RecyclerView,
    bindings[10] as TextView,
    bindings[9] as TextView,
    bindings[15] as Button,
    bindings[13] as Button
), ClickHandler {
    /**
     * Bitmask of pending updates. Each onChange method ORs in one bit, invalidateAll writes 65536,
     * and executeBindings reads and clears it under the object lock. Starting at -1 (all bits set)
     * keeps the binding pending until init's invalidateAll replaces the value.
     */
    var dirtyFlags: Long = -1L
    /**
     * The four listeners are built in init with ids 2, 3, 4 and 1, which handleCallback switches
     * on. They are attached to buttons only in the full-invalidate block of executeBindings.
     */
    val unlockClickListener: ClickListener
    val lockClickListener: ClickListener
    val uploadClickListener: ClickListener
    val loadClickListener: ClickListener

    /**
     * mapBindings fills 21 slots. Slot 0 is the root CoordinatorLayout, slots 16 and 17 are the
     * two included "loading" bindings inside slot 1, and slots 18 to 20 come from VIEW_IDS.
     */
    constructor(view: View) : this(view, mapBindings(null, view, 21, INCLUDES, VIEW_IDS))

    /**
     * Returns true if any bit of this binding is still set; otherwise the answer comes from the
     * footer and then the header include.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return if (bindingFooterInclude!!.hasPendingBindings()) {
            true
        } else bindingHeaderInclude!!.hasPendingBindings()
    }

    override fun invalidateAll() {
        // Assigning instead of OR-ing is enough here. Every mask tested in executeBindings
        // contains 65536, so this single bit refreshes every view and also runs the one-time setup
        // block.
        synchronized(this) { dirtyFlags = 65536L }
        bindingFooterInclude!!.invalidateAll()
        bindingHeaderInclude!!.invalidateAll()
        requestRebind()
    }

    /**
     * localFieldId is the id passed to updateRegistration or updateLiveDataRegistration in
     * executeBindings. For example, 0 is viewModel.primaryText and maps to bit 1, and 10 is
     * isSubmitEnabled and maps to bit 1024. Returning true asks for a rebind, and an unknown id
     * returns false.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> return onChangeTitleText(fieldId)
            1 -> return onChangeLockEnabled(fieldId)
            2 -> return onChangeSummaryList(fieldId)
            3 -> return onChangeInspectionFlag(fieldId)
            4 -> return onChangePhotoList(fieldId)
            5 -> return onChangeSubmitEnabled(fieldId)
            6 -> return onChangeCancelEnabled(fieldId)
            7 -> return onChangeLockedList(fieldId)
            8 -> return onChangeSubtitleText(fieldId)
            9 -> return onChangeRefreshState(fieldId)
            10 -> return onChangeFooterVisible(fieldId)
            11 -> return onChangeItemList(fieldId)
            12 -> return onChangeRefreshFlag(fieldId)
            13 -> return onChangeSummaryFlag(fieldId)
            14 -> {
                // Only fieldId 0, meaning the whole observable changed, marks the binding dirty.
                // Any other property id is ignored and returns false.
                if (fieldId != 0) {
                    return false
                }
                // Id 14 is the isLoading registration; its bit 16384 falls only inside mask
                // 0x1c000, which drives the header include's loading state.
                synchronized(this) { dirtyFlags = dirtyFlags or 16384L }
                return true
            }
        }
        return false
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        // The owner is forwarded to both includes so that their LiveData observers follow the same
        // lifecycle as this binding.
        super.setLifecycleOwner(lifecycleOwner)
        bindingFooterInclude!!.setLifecycleOwner(lifecycleOwner)
        bindingHeaderInclude!!.setLifecycleOwner(lifecycleOwner)
    }

    /**
     * Handles registration 0 (primaryText). Bit 1 is tested by mask 0x18001, which rewrites the
     * upload button text.
     */
    fun onChangeTitleText(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 1L }
        return true
    }

    /**
     * Handles registration 1 (isUploading). Bit 2 updates the chat list and its empty text.
     */
    fun onChangeLockEnabled(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 2L }
        return true
    }

    /**
     * Handles registration 2 (carPropertiesLiveData). Bit 4 re-binds the summary list adapter.
     */
    fun onChangeSummaryList(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 4L }
        return true
    }

    /**
     * Handles registration 3 (photoItemsLiveData). Bit 8 refreshes the chat list adapter.
     */
    fun onChangeInspectionFlag(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 8L }
        return true
    }

    /**
     * Handles registration 4 (errorLiveData). Bit 16 updates the lock and unlock buttons and the
     * actions layout.
     */
    fun onChangePhotoList(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 16L }
        return true
    }

    /**
     * Handles registration 5 (isAgreementsEmpty). Bit 32 updates the cars list and its empty text.
     */
    fun onChangeSubmitEnabled(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 32L }
        return true
    }

    /**
     * Handles registration 6 (isAgreementLoading). Bit 64 updates the summary list and its hint.
     */
    fun onChangeCancelEnabled(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 64L }
        return true
    }

    /**
     * Handles registration 7 (isCarLoading). Bit 128 sets the load button's enabled state and the
     * footer include's loading state.
     */
    fun onChangeLockedList(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 128L }
        return true
    }

    /**
     * Handles registration 8 (statusText). Bit 256 rewrites the subtitle text and its visibility.
     */
    fun onChangeSubtitleText(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 256L }
        return true
    }

    fun onChangeRefreshState(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 512L }
        return true
    }

    /**
     * Handles registration 10 (isSubmitEnabled). Bit 1024 sets whether the upload button is
     * enabled.
     */
    fun onChangeFooterVisible(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 1024L }
        return true
    }

    /**
     * Handles registration 11 (submittedLiveData). Bit 2048 refreshes the photo list and its empty
     * text.
     */
    fun onChangeItemList(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 2048L }
        return true
    }

    /**
     * Handles registration 12 (agreementItemsLiveData). Bit 4096 is tested by mask 0x19000, which
     * refreshes the cars list adapter.
     */
    fun onChangeRefreshFlag(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 4096L }
        return true
    }

    fun onChangeSummaryFlag(fieldId: Int): Boolean {
        if (fieldId != 0) {
            return false
        }
        synchronized(this) { dirtyFlags = dirtyFlags or 8192L }
        return true
    }

    /**
     * The ids come from the ClickListeners built in init: 1 is the new-defect link, 2 unlock, 3 lock and 4
     * upload. A null view model or carId makes every case a no-op.
     */
    override fun handleCallback(localFieldId: Int) {
        when (localFieldId) {
            1 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val carId = viewModel.carId.get()
                    if (carId != null) {
                        // isCarLoading is set before the request starts. Through registration 7
                        // this disables the load button and shows the footer's loading state until
                        // something clears it.
                        viewModel.isCarLoading.set(true)
                        viewModel.repository.request(carId, InspectionCallback(viewModel, 3))
                        return
                    }
                    return
                }
                return
            }
            2 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    // Lock and unlock differ only in the command sent; both pass
                    // MultiCaseLambda(viewModel, 4) as the result handler.
                    val carCommand = CarCommand.UNLOCK
                    val carId = viewModel.carId.get()
                    if (carId != null) {
                        viewModel.commandProvider.send(carId, carCommand, MultiCaseLambda(viewModel, 4))
                        return
                    }
                    return
                }
                return
            }
            3 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    val carCommand = CarCommand.LOCK
                    val carId = viewModel.carId.get()
                    if (carId != null) {
                        viewModel.commandProvider.send(carId, carCommand, MultiCaseLambda(viewModel, 4))
                        return
                    }
                    return
                }
                return
            }
            4 -> {
                val viewModel = this.viewModel
                if (viewModel != null) {
                    // Example: not in local mode, no ERROR photo, one PENDING photo. The condition
                    // below is false, so only submitEvent fires. A single ERROR photo, no pending
                    // photo, or local mode each lead into the branch instead.
                    val hasErrors = viewModel.anyStatusIn(listOf(PhotoStatus.ERROR))
                    val localMode = viewModel.isLocalMode
                    if (hasErrors || !viewModel.anyStatusIn(listOf(PhotoStatus.PENDING)) || localMode.get()) {
                        // In local mode, resubmission happens only while some photo is UPLOADING.
                        // Otherwise it happens while any photo is not UPLOADED. Example,
                        // non-local: photos ERROR and UPLOADED fail "all UPLOADED", so photos are
                        // resubmitted; with every photo UPLOADED the inspection is sent instead.
                        if (if (localMode.get()) viewModel.anyStatusIn(listOf(PhotoStatus.UPLOADING)) else !viewModel.allStatusesIn(listOf(PhotoStatus.UPLOADED))) {
                            val list = viewModel.photoItemsLiveData.value
                            if (list != null) {
                                for (photoItem in list) {
                                    // Failed photos go back to TAKEN before submitTakenPhotos
                                    // runs, and photos in other states are left as they are. A
                                    // null list skips the reset, but submitTakenPhotos is still
                                    // called.
                                    if (photoItem.status.get() == PhotoStatus.ERROR) {
                                        photoItem.status.set(PhotoStatus.TAKEN)
                                    }
                                }
                            }
                            viewModel.submitTakenPhotos()
                            return
                        }
                        // isLoading drives the header's loading state through registration 14.
                        viewModel.isLoading.set(true)
                        val carId = viewModel.carId.get()
                        if (carId != null) {
                            val inspectionCallback = InspectionCallback(viewModel, 4)
                            // Collects the ids of agreements whose checked value is exactly true.
                            // A null id, or a checked value that is null or false, is skipped.
                            // Example: (7, true), (null, true), (9, false) gives [7].
                            val checkedIds = ArrayList<Long>()
                            val agreementItems = viewModel.agreementItemsLiveData.value
                            if (agreementItems != null) {
                                for (agreementItem in agreementItems) {
                                    val id = agreementItem.id
                                    if (id != null) {
                                        val longValue = id.toLong()
                                        if (agreementItem.checked == true) {
                                            checkedIds.add(longValue)
                                        }
                                    }
                                }
                            }
                            // The request body pairs the view model's photoSetId with the checked
                            // agreement ids. An empty list is still sent.
                            val inspectionBodyModel = InspectionBodyModel(viewModel.photoSetId.get(), checkedIds)
                            val repository = viewModel.repository
                            // Both branches build the same request and differ only in the last
                            // InspectionRequestLambda argument: 1 in local mode, 0 otherwise.
                            if (localMode.get()) {
                                ApiRequest(repository.authorizationProvider, repository.gson).execute(
                                    request = InspectionRequestLambda(repository, carId, inspectionBodyModel, 1),
                                    callback = inspectionCallback
                                )
                                return
                            } else {
                                ApiRequest(repository.authorizationProvider, repository.gson).execute(
                                    request = InspectionRequestLambda(repository, carId, inspectionBodyModel, 0),
                                    callback = inspectionCallback
                                )
                                return
                            }
                        }
                        return
                    }
                    // Reached when no photo is in ERROR, at least one is PENDING and local mode is
                    // off. The event is fired instead of any network call.
                    viewModel.submitEvent.call(null)
                    return
                }
                return
            }
            else -> return
        }
    }

    override fun executeBindings() {
        var flags = 0L
        // The bits are taken and cleared in one locked step. A change arriving during the pass
        // therefore sets fresh bits and triggers another pass, rather than being lost.
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        val viewModel = this.viewModel

        // Each source block uses the same pattern: if its mask matches, the observable is
        // re-registered under its id and read; otherwise a default is used. Mask 0x18001 is 65536,
        // 32768 and bit 1.
        val statusText: CharSequence? = if (flags and 0x18001L != 0L) {
            val statusField = viewModel?.primaryText
            updateRegistration(0, statusField)
            statusField?.get()
        } else null

        val chatVisible = if (flags and 0x18002L != 0L) {
            val uploading = viewModel?.isUploading
            updateRegistration(1, uploading)
            // A null view model or field counts as not uploading, so chatVisible comes out true.
            !(uploading?.get() ?: false)
        } else false

        val carProperties = if (flags and 0x18004L != 0L) {
            val carPropertiesLiveData = viewModel?.carPropertiesLiveData
            updateLiveDataRegistration(2, carPropertiesLiveData)
            carPropertiesLiveData?.value
        } else null

        val photoItems = if (flags and 0x18008L != 0L) {
            val photoItemsLiveData = viewModel?.photoItemsLiveData
            updateLiveDataRegistration(3, photoItemsLiveData)
            photoItemsLiveData?.value
        } else null

        var shared = false
        var online = false
        // safeUnbox turns a null profile or null flag into false, so a missing errorLiveData value
        // leaves both online and shared false.
        if (flags and 0x18010L != 0L) {
            val errorLiveData = viewModel?.errorLiveData
            updateLiveDataRegistration(4, errorLiveData)
            val profile = errorLiveData?.value
            online = safeUnbox(profile?.online)
            shared = safeUnbox(profile?.shared)
            if (flags and 0x18010L != 0L) {
                flags = flags or if (shared) 262144L else 131072L
            }
        }

        val carsVisible = if (flags and 0x18020L != 0L) {
            val agreementsEmpty = viewModel?.isAgreementsEmpty
            updateRegistration(5, agreementsEmpty)
            !(agreementsEmpty?.get() ?: false)
        } else false

        var agreementLoading = false
        var summaryVisible = false
        if (flags and 0x18040L != 0L) {
            val agreementLoadingField = viewModel?.isAgreementLoading
            updateRegistration(6, agreementLoadingField)
            agreementLoading = agreementLoadingField?.get() ?: false
            // summaryVisible is always the inverse of agreementLoading, so the summary list and
            // its hint are given opposite flags below.
            summaryVisible = !agreementLoading
        }

        var carLoading = false
        var loadEnabled = false
        if (flags and 0x18080L != 0L) {
            val carLoadingField = viewModel?.isCarLoading
            updateRegistration(7, carLoadingField)
            carLoading = carLoadingField?.get() ?: false
            // The load button is enabled only while no car request is marked as loading.
            loadEnabled = !carLoading
        }

        var subtitleText: CharSequence? = null
        var subtitleVisible = false
        if (flags and 0x18100L != 0L) {
            val subtitleField = viewModel?.statusText
            updateRegistration(8, subtitleField)
            subtitleText = subtitleField?.get()
            // subtitleVisible is true whenever the status text is non-null.
            subtitleVisible = subtitleText != null
        }

        val submitEnabled = if (flags and 0x18400L != 0L) {
            val submitEnabledField = viewModel?.isSubmitEnabled
            updateRegistration(10, submitEnabledField)
            submitEnabledField?.get() ?: false
        } else false

        val submittedItems = if (flags and 0x18800L != 0L) {
            val submittedLiveData = viewModel?.submittedLiveData
            updateLiveDataRegistration(11, submittedLiveData)
            submittedLiveData?.value
        } else null
        // submittedVisible follows the presence of a list, not its size, so an empty list counts
        // as visible.
        val submittedVisible = if (flags and 0x18800L != 0L) submittedItems != null else false

        val agreementItems = if (flags and 0x19000L != 0L) {
            val agreementItemsLiveData = viewModel?.agreementItemsLiveData
            updateLiveDataRegistration(12, agreementItemsLiveData)
            agreementItemsLiveData?.value
        } else null

        val loading = if (flags and 0x1c000L != 0L) {
            val loadingField = viewModel?.isLoading
            updateRegistration(14, loadingField)
            loadingField?.get() ?: false
        } else false

        val profileFlags = flags and 0x18010L
        // Lock/unlock buttons are enabled only for a shared vehicle that is online
        val commandsEnabled = if (profileFlags != 0L) {
            if (shared) online else false
        } else false

        // The list and its empty text get the same flag, and setHidden decides how each one reacts
        // to it.
        if (flags and 0x18020L != 0L) {
            ViewBindingAdapter.setHidden(this.bindingCarsList, carsVisible)
            ViewBindingAdapter.setHidden(this.bindingEmptyText, carsVisible)
        }
        if (flags and 0x19000L != 0L) {
            // The adapter is created on the first pass and reused afterwards: later passes replace
            // its items and call notifyDataSetChanged. The same scheme is repeated for the chat
            // and photo lists.
            val carsList = this.bindingCarsList
            if (carsList.layoutManager == null) {
                carsList.layoutManager = LinearLayoutManager(carsList.context)
            }
            if (carsList.adapter !is CarListAdapter) {
                val carListAdapter = CarListAdapter()
                carListAdapter.items = agreementItems
                carsList.adapter = carListAdapter
            } else {
                val carListAdapter = carsList.adapter as? CarListAdapter
                if (carListAdapter != null) {
                    carListAdapter.items = agreementItems
                    carListAdapter.notifyDataSetChanged()
                }
            }
        }
        // Only invalidateAll sets 65536, so this block runs on full passes. It adds a
        // SpacingDecoration to all four lists, using the same color resource and the same two
        // dimensions, turns off animation in both includes, and attaches the four click listeners.
        if (flags and 0x10000L != 0L) {
            val carsList = this.bindingCarsList
            val carsColor = getColorFromResource(carsList, 2131034256)
            val dimension = this.bindingCarsList.resources.getDimension(2131099816)
            val dimension2 = this.bindingCarsList.resources.getDimension(2131100488)
            carsList.addItemDecoration(SpacingDecoration(carsColor, Math.round(dimension), Math.round(dimension2), false), -1)
            val summaryList = this.bindingSummaryList
            val summaryColor = getColorFromResource(summaryList, 2131034256)
            val dimension3 = this.bindingSummaryList.resources.getDimension(2131099816)
            val dimension4 = this.bindingSummaryList.resources.getDimension(2131100488)
            summaryList.addItemDecoration(SpacingDecoration(summaryColor, Math.round(dimension3), Math.round(dimension4), false), -1)
            this.bindingHeaderInclude.setAnimated(false)
            this.bindingLockButton.setOnClickListener(this.lockClickListener)
            val chatList = this.bindingChatList
            val chatColor = getColorFromResource(chatList, 2131034256)
            val dimension5 = this.bindingChatList.resources.getDimension(2131099816)
            val dimension6 = this.bindingChatList.resources.getDimension(2131100488)
            chatList.addItemDecoration(SpacingDecoration(chatColor, Math.round(dimension5), Math.round(dimension6), false), -1)
            this.bindingLoadButton.setOnClickListener(this.loadClickListener)
            this.bindingFooterInclude.setAnimated(false)
            val photoList = this.bindingPhotoList
            val photoColor = getColorFromResource(photoList, 2131034256)
            val dimension7 = this.bindingPhotoList.resources.getDimension(2131099816)
            val dimension8 = this.bindingPhotoList.resources.getDimension(2131100488)
            photoList.addItemDecoration(SpacingDecoration(photoColor, Math.round(dimension7), Math.round(dimension8), false), -1)
            this.bindingUploadButton.setOnClickListener(this.uploadClickListener)
            this.bindingUnlockButton.setOnClickListener(this.unlockClickListener)
        }
        if (flags and 0x18040L != 0L) {
            ViewBindingAdapter.setHidden(this.bindingSummaryList, summaryVisible)
            ViewBindingAdapter.setHidden(this.bindingSummaryHint, agreementLoading)
        }
        if (flags and 0x18004L != 0L) {
            ViewBindings.bindListAdapter(this.bindingSummaryList, carProperties)
        }
        if (flags and 0x1c000L != 0L) {
            this.bindingHeaderInclude.setLoading(loading)
        }
        // Driven by the errorLiveData profile. The actions layout is enabled by shared alone,
        // while both command buttons need shared and online.
        if (profileFlags != 0L) {
            this.bindingLockButton.isEnabled = commandsEnabled
            ViewBindingAdapter.setHidden(this.bindingLockButton, online)
            this.bindingActionsLayout.isEnabled = shared
            ViewBindingAdapter.setHidden(this.bindingActionsLayout, online)
            this.bindingUnlockButton.isEnabled = commandsEnabled
            ViewBindingAdapter.setHidden(this.bindingUnlockButton, online)
        }
        if (flags and 0x18002L != 0L) {
            ViewBindingAdapter.setHidden(this.bindingChatList, chatVisible)
            ViewBindingAdapter.setHidden(this.bindingChatEmptyText, chatVisible)
        }
        if (flags and 0x18008L != 0L) {
            val chatList = this.bindingChatList
            if (chatList.layoutManager == null) {
                chatList.layoutManager = LinearLayoutManager(chatList.context)
            }
            if (chatList.adapter !is ChatListAdapter) {
                val chatListAdapter = ChatListAdapter()
                chatListAdapter.items = photoItems
                chatList.adapter = chatListAdapter
            } else {
                val chatListAdapter = chatList.adapter as? ChatListAdapter
                if (chatListAdapter != null) {
                    chatListAdapter.items = photoItems
                    chatListAdapter.notifyDataSetChanged()
                }
            }
        }
        if (flags and 0x18080L != 0L) {
            // The load button and the footer include show opposite states of the same carLoading
            // value.
            this.bindingLoadButton.isEnabled = loadEnabled
            this.bindingFooterInclude.setLoading(carLoading)
        }
        if (flags and 0x18800L != 0L) {
            ViewBindingAdapter.setHidden(this.bindingPhotoList, submittedVisible)
            val photoList = this.bindingPhotoList
            if (photoList.layoutManager == null) {
                photoList.layoutManager = LinearLayoutManager(photoList.context)
            }
            if (photoList.adapter !is SimpleRowAdapter) {
                val photoListAdapter = SimpleRowAdapter()
                photoListAdapter.items = submittedItems
                photoList.adapter = photoListAdapter
            } else {
                val photoListAdapter = photoList.adapter as? SimpleRowAdapter
                if (photoListAdapter != null) {
                    photoListAdapter.items = submittedItems
                    photoListAdapter.notifyDataSetChanged()
                }
            }
            // The photo list and its empty text receive the same submittedVisible flag.
            ViewBindingAdapter.setHidden(this.bindingPhotoEmptyText, submittedVisible)
        }
        if (flags and 0x18100L != 0L) {
            TextBindingAdapter.setText(this.bindingSubtitleText, subtitleText)
            ViewBindingAdapter.setHidden(this.bindingSubtitleText, subtitleVisible)
        }
        if (flags and 0x18001L != 0L) {
            // The upload button's label comes from primaryText; its enabled state is set
            // separately, from isSubmitEnabled.
            TextBindingAdapter.setText(this.bindingUploadButton, statusText)
        }
        if (flags and 0x18400L != 0L) {
            this.bindingUploadButton.isEnabled = submitEnabled
        }
        // Both includes run their own pending bindings after this binding's views are updated.
        executeBindingsOn(this.bindingFooterInclude)
        executeBindingsOn(this.bindingHeaderInclude)
    }

    init {
        // Tags on the mapped views are cleared so that the views no longer carry the layout tags
        // used to find them.
        bindingCarsList.setTag(null as Any?)
        bindingEmptyText.setTag(null as Any?)
        bindingContentLayout.setTag(null as Any?)
        bindingSummaryList.setTag(null as Any?)
        bindingSummaryHint.setTag(null as Any?)
        // Registers the include as a child binding so that pending checks and rebinds reach it.
        setContainedBinding(bindingHeaderInclude)
        bindingLockButton.setTag(null as Any?)
        bindingActionsLayout.setTag(null as Any?)
        bindingChatList.setTag(null as Any?)
        bindingChatEmptyText.setTag(null as Any?)
        bindingLoadButton.setTag(null as Any?)
        setContainedBinding(bindingFooterInclude)
        bindingPhotoList.setTag(null as Any?)
        bindingPhotoEmptyText.setTag(null as Any?)
        bindingSubtitleText.setTag(null as Any?)
        bindingUploadButton.setTag(null as Any?)
        bindingUnlockButton.setTag(null as Any?)
        (bindings[0] as CoordinatorLayout).setTag(null as Any?)
        setRootTag(view)
        // The ids given here are the ones handleCallback switches on: 2 unlock, 3 lock, 4 upload
        // and 1 load.
        unlockClickListener = ClickListener(this, 2)
        lockClickListener = ClickListener(this, 3)
        uploadClickListener = ClickListener(this, 4)
        loadClickListener = ClickListener(this, 1)
        // Called last so that the first full pass finds the listeners already built.
        invalidateAll()
    }

    companion object {
        /**
         * Sized to the same 21 slots that the constructor passes to mapBindings.
         */
        private val INCLUDES = ViewDataBinding.IncludedLayouts(21)
        private val VIEW_IDS = SparseIntArray()

        init {
            // Two copies of the "loading" layout are included inside slot 1 and stored in slots 16
            // and 17, which the constructor reads as the two AppBarIncludeBinding instances.
            INCLUDES.setIncludes(1, arrayOf("loading", "loading"), intArrayOf(16, 17), intArrayOf(2131492939, 2131492939))
            // These views have no binding expressions but are still mapped into slots 18 to 20.
            VIEW_IDS.put(R.id.scrollView, 18)
            VIEW_IDS.put(R.id.chatScrollView, 19)
            VIEW_IDS.put(R.id.actionsLayout, 20)
        }
    }
}
