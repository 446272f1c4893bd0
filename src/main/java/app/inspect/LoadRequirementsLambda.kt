/*
 * Rebuilds the inspection screen's lists from what the view model already holds: sorted defects,
 * agreement items with their local accepted state, and photo items whose preview and status may be
 * restored from files on disk. None of these lists is touched until photoList has a value. If
 * requirements are still missing, the agreement and photo lists are left as they were. Afterwards
 * it sets the empty flags and clears isLoading. It then schedules updateButtons on the main
 * thread, which happens even when photoList is null.
 */
package app.inspect

import agreements.AgreementItem
import android.net.Uri
import com.prirotor.app.entity.photo.PhotoView.PhotoStatus
import comparators.SortOrderComparator
import holders.AvatarHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import photos.PhotoItem
import inspect.InspectionViewModel
import app.observable.value

public class LoadRequirementsLambda(viewModel: InspectionViewModel) {
    private val viewModel: InspectionViewModel

    init {
        this.viewModel = viewModel
    }

    public operator fun invoke() {
        this.viewModel.photoList.value?.let { photoList ->
            viewModel.carPropertiesLiveData.k(
                viewModel.defectMapper.sort(photoList, viewModel)
                    .sortedWith(SortOrderComparator(15)),
            )
            val requirementsMapper = viewModel.requirementsMapper
            val requirements = viewModel.requirements.value
            if (requirements != null) {
                val agreements = requirements.agreements
                if (agreements != null) {
                    val localAgreements = viewModel.localAgreements.value
                    viewModel.agreementItemsLiveData.k(
                        agreements.map { agreement ->
                            val localAgreement = localAgreements?.get(agreement.id)
                            // An agreement with no local entry, or with localAgreements null,
                            // starts as not accepted.
                            AgreementItem(
                                agreement.id,
                                agreement.text,
                                if (localAgreement != null) localAgreement.accepted else false,
                                viewModel
                            )
                        }
                    )
                }
            }
            val requirements2 = viewModel.requirements.value
            if (requirements2 != null) {
                val photo = requirements2.photo
                if (photo != null) {
                    val localPhotos = viewModel.localPhotos.value
                    viewModel.photoItemsLiveData.k(
                        photo.map { photoModel ->
                            val localPhoto = localPhotos?.get(photoModel.id)
                            val avatar = AvatarHolder(localPhoto?.uri)
                            // A photo with no local record starts as PENDING with a null uri.
                            val status = AvatarHolder(localPhoto?.status ?: PhotoStatus.PENDING)
                            val photoItem = PhotoItem(
                                photoModel.id,
                                photoModel.name,
                                photoModel.description,
                                viewModel,
                                status,
                                avatar
                            )
                            // Disk restore is tried only when the item is still pending or has no
                            // preview; an item with both a uri and a non-pending status keeps its
                            // local state.
                            if (status.value == PhotoStatus.PENDING || avatar.value == null) {
                                val context = requirementsMapper.context
                                val avatarFile = photoItem.getPhotoFile(context, false)
                                // A missing or zero-length file is ignored, so an empty file never
                                // becomes the preview and the status stays as it was.
                                if (avatarFile != null && avatarFile.exists() && avatarFile.length() > 0L) {
                                    avatar.setValue(Uri.fromFile(avatarFile))
                                    // The status file holds the name of the last saved status
                                    val savedStatusName = photoItem.getStatusFile(context)?.readText()
                                    // A null status file or an unknown name falls back to PENDING.
                                    val savedStatus = PhotoStatus.values().firstOrNull { it.name == savedStatusName }
                                        ?: PhotoStatus.PENDING
                                    // Because a usable preview file exists, a saved UPLOADED stays
                                    // UPLOADED, while PENDING, TAKEN or any other saved value
                                    // becomes TAKEN.
                                    photoItem.status.setValue(
                                        if (savedStatus == PhotoStatus.UPLOADED) PhotoStatus.UPLOADED else PhotoStatus.TAKEN
                                    )
                                }
                            }
                            photoItem
                        }
                    )
                }
            }
            viewModel.isDefectsEmpty.setValue(photoList.isEmpty())
            // isNullOrEmpty treats missing requirements, a null list and an empty list all as
            // empty.
            viewModel.isAgreementsEmpty.setValue(viewModel.requirements.value?.agreements.isNullOrEmpty())
            viewModel.isPhotosEmpty.setValue(viewModel.requirements.value?.photo.isNullOrEmpty())
            viewModel.isLoading.setValue(false)
        }
        // Launched in a fresh scope on the main dispatcher, outside the photoList check, so
        // buttons are refreshed on every call.
        CoroutineScope(Dispatchers.Main).launch {
            this@LoadRequirementsLambda.viewModel.updateButtons()
        }
    }
}
