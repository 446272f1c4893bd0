package bindingbase;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * androidx.databinding.ViewDataBinding under the name the bindings extend; its static helpers are
 * reachable here by the names the bindings call.
 */
public abstract class BindingUtils extends ViewDataBinding {

    protected BindingUtils(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static Object[] mapBindings(View root, int numBindings, ViewDataBinding.IncludedLayouts includes, SparseIntArray viewsWithIds) {
        return ViewDataBinding.mapBindings(null, root, numBindings, includes, viewsWithIds);
    }

    public static int getColorFromResource(View view, int colorResId) {
        return ViewDataBinding.getColorFromResource(view, colorResId);
    }

    public static boolean safeUnbox(Boolean value) {
        return ViewDataBinding.safeUnbox(value);
    }

    /** True only for a non-null TRUE (safeUnbox under the name some bindings call it). */
    public static boolean isTrue(Boolean value) {
        return ViewDataBinding.safeUnbox(value);
    }

    /** ViewDataBinding.IncludedLayouts, reachable by the Kotlin bindings that name it in their companions. */
    public static class IncludedLayouts extends ViewDataBinding.IncludedLayouts {
        public IncludedLayouts(int bindingCount) {
            super(bindingCount);
        }
    }

    /** The bindings that take no variables through the generic setter. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /** Field changes as the bindings receive them: (localFieldId, fieldId, object). */
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return onFieldChange(localFieldId, fieldId, object);
    }

    /** Adapters and item setters ask for the rebind after marking an item dirty. */
    @Override
    public void requestRebind() {
        super.requestRebind();
    }
}
