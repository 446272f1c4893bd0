package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

/**
 * Binds no model. executeBindings only clears the status, so the views keep their inflated state.
 */
public final class ItemIndexedBinding extends ItemBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    public long dirtyStatus;
    public ItemIndexedBinding(Object bindingComponent, View root, int localeId) {
        super(bindingComponent, root, localeId);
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
            // Any nonzero status makes hasPendingBindings true until the next executeBindings.
            this.dirtyStatus = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int field, int index, Object object) {
        return false;
    }

    static {
        // Gives each listed view id a slot index from 1 to 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.positionText, 1);
        sViewsWithIds.put(R.id.changeText, 2);
        sViewsWithIds.put(R.id.performanceRange, 3);
        sViewsWithIds.put(R.id.customRange, 4);
        sViewsWithIds.put(R.id.arrowImage, 5);
    }
}
