package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import inspect.InspectionViewModel;

/**
 * Binding of the take-over/return inspection screen (layout inspect_fragment): its views in the
 * order the layout binding (InspectionDetailBinding) passes them, and the screen's view model
 * (setVm). The two loading overlays are included bindings of the layout "loading".
 */
public abstract class InspectFragmentBinding extends ViewDataBinding {
    /** The agreements to confirm. */
    public final RecyclerView bindingCarsList;
    public final TextView bindingEmptyText;
    public final ConstraintLayout bindingContentLayout;
    /** The car's defects. */
    public final RecyclerView bindingSummaryList;
    public final TextView bindingSummaryHint;
    public final LoadingBinding bindingHeaderInclude;
    public final Button bindingLockButton;
    public final FrameLayout bindingActionsLayout;
    /** The photos to take. */
    public final RecyclerView bindingChatList;
    public final TextView bindingChatEmptyText;
    public final Button bindingLoadButton;
    public final LoadingBinding bindingFooterInclude;
    /** The car's status rows. */
    public final RecyclerView bindingPhotoList;
    public final TextView bindingPhotoEmptyText;
    public final TextView bindingSubtitleText;
    public final Button bindingUploadButton;
    public final Button bindingUnlockButton;

    /** The view model the layout reads; set through setVm. */
    public InspectionViewModel viewModel;

    protected InspectFragmentBinding(Object bindingComponent, View root, RecyclerView carsList, TextView emptyText,
            ConstraintLayout contentLayout, RecyclerView summaryList, TextView summaryHint, LoadingBinding headerInclude,
            Button lockButton, FrameLayout actionsLayout, RecyclerView chatList, TextView chatEmptyText, Button loadButton,
            LoadingBinding footerInclude, RecyclerView photoList, TextView photoEmptyText, TextView subtitleText,
            Button uploadButton, Button unlockButton) {
        super(bindingComponent, root, 15);
        this.bindingCarsList = carsList;
        this.bindingEmptyText = emptyText;
        this.bindingContentLayout = contentLayout;
        this.bindingSummaryList = summaryList;
        this.bindingSummaryHint = summaryHint;
        this.bindingHeaderInclude = headerInclude;
        this.bindingLockButton = lockButton;
        this.bindingActionsLayout = actionsLayout;
        this.bindingChatList = chatList;
        this.bindingChatEmptyText = chatEmptyText;
        this.bindingLoadButton = loadButton;
        this.bindingFooterInclude = footerInclude;
        this.bindingPhotoList = photoList;
        this.bindingPhotoEmptyText = photoEmptyText;
        this.bindingSubtitleText = subtitleText;
        this.bindingUploadButton = uploadButton;
        this.bindingUnlockButton = unlockButton;
    }

    public InspectionViewModel getVm() {
        return viewModel;
    }

    /**
     * A new view model refreshes every field the layout reads from it (dirty bit 0x8000 of the
     * layout binding) on the next frame.
     */
    public void setVm(InspectionViewModel vm) {
        viewModel = vm;
        if (this instanceof InspectionDetailBinding) {
            InspectionDetailBinding layout = (InspectionDetailBinding) this;
            synchronized (layout) {
                layout.setDirtyFlags(layout.getDirtyFlags() | 0x8000L);
            }
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (value != null && !(value instanceof InspectionViewModel)) {
            return false;
        }
        setVm((InspectionViewModel) value);
        return true;
    }
}
