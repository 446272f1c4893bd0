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
}
