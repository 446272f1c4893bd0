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

    public static Object[] mapBindings(View root, int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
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

    /** The bindings here take their variables through their own setters. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return onFieldChange(localFieldId, fieldId, object);
    }

    /** onFieldChange with the parameter order some bindings override it under. */
    protected boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }
}
