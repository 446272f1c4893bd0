/*
 * A binding with no variables: setVariable refuses every id, and executeBindings just clears the
 * bits that invalidateAll sets. The static table lists five view ids with the indices 1 to 5.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.prirotor.app.R;

public final class ItemIndexedBinding extends ItemBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    public long dirtyStatus;
    /**
     * localeId goes to the superclass unchanged as its third argument.
     */
    public ItemIndexedBinding(Object bindingComponent, View root, int localeId) {
        super(bindingComponent, root, localeId);
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Returning false for every id means no variable can be set on this binding.
        return false;
    }

    @Override
    protected final void executeBindings() {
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
            this.dirtyStatus = 2L;
        }
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int field, Object object, int index) {
        return false;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.positionText, 1);
        sViewsWithIds.put(R.id.changeText, 2);
        sViewsWithIds.put(R.id.performanceRange, 3);
        sViewsWithIds.put(R.id.customRange, 4);
        sViewsWithIds.put(R.id.arrowImage, 5);
    }
}
