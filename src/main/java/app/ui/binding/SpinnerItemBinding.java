/*
 * A spinner row binding with no variables of its own: invalidateAll sets bit 1, hasPendingBindings
 * reports it, and executeBindings only clears it. The static table lists the spinner and its left
 * and right icons with the indices 1 to 3.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prirotor.app.R;

public final class SpinnerItemBinding extends SpinnerRowBinding {
    public static final SparseIntArray sViewsWithIds;
    public long dirtyStatus;
    public SpinnerItemBinding(Object bindingComponent, View root, ConstraintLayout layout, Spinner spinner) {
        super(bindingComponent, root, layout, spinner);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyStatus = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyStatus != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only bit this binding uses, so it alone marks a pending rebind.
            this.dirtyStatus = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int field, int index, Object object) {
        return false;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.spinner, 1);
        sViewsWithIds.put(R.id.spinnerLeftIcon, 2);
        sViewsWithIds.put(R.id.spinnerRightIcon, 3);
    }
}
