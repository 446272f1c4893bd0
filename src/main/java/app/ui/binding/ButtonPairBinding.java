/*
 * Binds a RowState to a pair of buttons: the positive button shows the row's second content and
 * the negative button its first, each with its label, visibility and enabled state. The shared
 * state is the dirtyStatus bit set. setItem sets bit 1 and invalidateAll sets bit 2, and
 * executeBindings takes and clears the bits under the lock. It then adds derived bits from the
 * vehicle's flags to decide which enabled values apply. Clicks come back through handleCallback,
 * which calls the view model's onCommandClicked with the vehicle and the clicked content's
 * command.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import bindingbase.BindingUtils;
import app.carinfo.DashboardViewModel;
import app.callbacks.ClickHandler;
import app.callbacks.ClickListener;
import app.commandrow.RowContent;
import app.ui.edit.RowState;
import textbinding.TextBindingAdapter;
import app.car.db.VehicleProfile;
import viewadapters.ViewAdapters;
import com.prirotor.app.R;

public final class ButtonPairBinding extends DialogButtonsBinding implements ClickHandler {

    /**
     * Maps the divider id to index 3 of the views array that mapBindings fills for the
     * constructor.
     */
    public static final SparseIntArray sViewsWithIds;
    public final ClickListener firstClickListener;
    public final ClickListener secondClickListener;
    public long dirtyStatus;
    public ButtonPairBinding(View root) {
        this(root, BindingUtils.mapBindings(root, 4, null, sViewsWithIds));
    }

    private ButtonPairBinding(View root, Object[] views) {
        // mapBindings returns four views: index 2 becomes the positive button, 1 the negative
        // button and 0 the root layout, and the base constructor takes the positive button first.
        super(null, root, (Button) views[2], (Button) views[1], (ConstraintLayout) views[0]);
        // -1 marks every bit dirty until invalidateAll, at the end of the constructor, replaces it
        // with 2.
        this.dirtyStatus = -1L;
        final Guideline guideline = (Guideline) views[3];
        this.positiveButton.setTag(null);
        this.negativeButton.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Id 2 is attached to the positive button and leads to case 2 in handleCallback (second
        // content); id 1 is attached to the negative button and leads to case 1 (first content).
        this.firstClickListener = new ClickListener(this, 2);
        this.secondClickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void handleCallback(int index) {
        // The cases match the ids 1 and 2 given to the two ClickListener fields; any other index
        // does nothing.
        switch (index) {
        case 1: {
            // A null item, viewModel or content ends the click silently; the command is sent with
            // false as the third argument.
            final RowState model = this.item;
            if (model != null) {
                final DashboardViewModel viewModel = model.viewModel;
                if (viewModel != null) {
                    final RowContent content1 = model.firstContent;
                    if (content1 != null) {
                        viewModel.onCommandClicked(model.vehicle, content1.command, false);
                    }
                }
            }
            break;
        }
        case 2: {
            final RowState model = this.item;
            if (model != null) {
                final DashboardViewModel viewModel = model.viewModel;
                if (viewModel != null) {
                    final RowContent content2 = model.secondContent;
                    if (content2 != null) {
                        viewModel.onCommandClicked(model.vehicle, content2.command, false);
                    }
                }
            }
        }
        }
    }

    @Override
    public final void executeBindings() {
        // Swapping the bits out under the lock means a setItem or invalidateAll that arrives
        // during the rest of this pass leaves its bit set for the next pass instead of being lost.
        long localStatus = 0;
        synchronized (this) {
            localStatus = this.dirtyStatus;
            this.dirtyStatus = 0L;
        }

        final RowState model = this.item;
        RowContent modelFirstContent;
        RowContent modelSecondContent;
        CharSequence contentLabel2;

        // Bit 1 (item set) and bit 2 (full rebind) both count as a change; with neither set, every
        // derived value stays at its false or null default.
        final long flags = localStatus & 3L;
        VehicleProfile vehicle;
        boolean firstButtonVisible;
        CharSequence contentLabel1;
        boolean chargingLock;
        boolean secondButtonVisible;
        if (flags != 0L) {
            if (model != null) {

                modelFirstContent = model.firstContent;
                modelSecondContent = model.secondContent;
                vehicle = model.vehicle;
            } else {
                vehicle = null;
                modelFirstContent = null;
                modelSecondContent = null;
            }

            // A button is visible just when its content exists, so a null item hides both.
            firstButtonVisible = modelFirstContent != null;
            secondButtonVisible = modelSecondContent != null;
            contentLabel1 = modelFirstContent != null ? modelFirstContent.label : null;
            contentLabel2 = modelSecondContent != null ? modelSecondContent.label : null;

            // getHasFeatures chooses bit 32, which lets live data be read next, or bit 16; a null
            // vehicle passes null to isTrue.
            chargingLock = BindingUtils.isTrue(vehicle != null ? vehicle.getHasFeatures() : null);
            if ((localStatus & 3L) != 0L) {
                if (chargingLock) {
                    localStatus |= 32L;
                } else {
                    localStatus |= 16L;
                }
            }
        } else {
            vehicle = null;
            chargingLock = false;
            firstButtonVisible = false;
            modelFirstContent = null;
            modelSecondContent = null;
            contentLabel1 = null;
            contentLabel2 = null;
            secondButtonVisible = false;
        }

        // The buttons can only be enabled while both vehicle flags are set.
        boolean vehicleLocked;
        // Bit 32 is set above only when getHasFeatures is true, so getLiveData is consulted only
        // for such a vehicle.
        if ((localStatus & 32L) != 0L) {
            vehicleLocked = BindingUtils.isTrue(vehicle != null ? vehicle.getLiveData() : null);
        } else {
            vehicleLocked = false;
        }
        // A true vehicleLocked adds bits 8 and 128 (136), otherwise bits 4 and 64 (68). Only bits
        // 8 and 128 let the contents' own enabled values through. Example: item just set, features
        // and live data true: 1 | 32 = 33, then 33 | 136 = 169, so each button takes its content's
        // enabled value. With features false: 1 | 16 = 17, then 17 | 68 = 85, and both buttons end
        // up disabled.
        if ((localStatus & 3L) != 0L) {
            if (!chargingLock) {
                vehicleLocked = false;
            }
            if ((localStatus & 3L) != 0L) {
                if (vehicleLocked) {
                    localStatus |= 136L;
                } else {
                    localStatus |= 68L;
                }
            }
        } else {
            vehicleLocked = false;
        }
        // && binds before ?:, so a content's enabled value is read only when its bit (8 here, 128
        // below) is set and the content is non-null.
        boolean secondEnabled = (localStatus & 8L) != 0L && modelSecondContent != null ? modelSecondContent.enabled : false;
        final boolean firstContentEnabled = (localStatus & 128L) != 0L && modelFirstContent != null ? modelFirstContent.enabled : false;
        boolean firstEnabled;
        if ((localStatus & 3L) != 0L) {
            if (!vehicleLocked) {
                secondEnabled = false;
            }
            firstEnabled = vehicleLocked ? firstContentEnabled : false;
        } else {
            firstEnabled = false;
            secondEnabled = false;
        }

        // The positive button carries the second content and the negative button the first,
        // matching the click cases.
        if ((localStatus & 3L) != 0L) {
            TextBindingAdapter.setText(this.positiveButton, contentLabel2);
            this.positiveButton.setEnabled(secondEnabled);
            ViewAdapters.setVisible(this.positiveButton, secondButtonVisible);
            TextBindingAdapter.setText(this.negativeButton, contentLabel1);
            this.negativeButton.setEnabled(firstEnabled);
            ViewAdapters.setVisible(this.negativeButton, firstButtonVisible);
        }
        // Listeners are set only on a full rebind (bit 2); setItem sets bit 1 alone, and the
        // existing listeners still work because handleCallback reads this.item at click time.
        if ((localStatus & 2L) != 0L) {
            this.positiveButton.setOnClickListener(this.firstClickListener);
            this.negativeButton.setOnClickListener(this.secondClickListener);
        }
    }

    /** The generated variable setter: the row shown, rebound at once. */
    public void setItem(RowState item) {
        this.item = item;
        // Bit 1 refreshes labels, visibility and enabled states but leaves the listeners as they
        // are.
        synchronized (this) {
            this.dirtyStatus |= 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True while a bit set by setItem or invalidateAll is still waiting for
            // executeBindings.
            return this.dirtyStatus != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning 2 drops a pending bit 1; bit 2 passes the same & 3 checks and also
            // reattaches the listeners.
            this.dirtyStatus = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int fieldId, int index, Object object) {
        // Returning false means no observed field change leads to a rebind here.
        return false;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 3);
    }
}
