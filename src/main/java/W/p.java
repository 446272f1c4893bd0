package W;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

/**
 * androidx.databinding.ViewDataBinding as the shrunk bindings name it (W.p): they override e/i/k/n
 * and call m/h/q/s/p; these map onto the library's executeBindings, hasPendingBindings,
 * invalidateAll, onFieldChange, mapBindings, getColorFromResource, safeUnbox, setRootTag and
 * requestRebind.
 */
public abstract class p extends ViewDataBinding {

    protected p(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static Object[] m(View root, int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        return mapBindings(null, root, numBindings, includes, viewsWithIds);
    }

    /** inflateInternal: inflates [layoutId] through the app's data-binding mapper. */
    public static ViewDataBinding j(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return inflateInternal(inflater, layoutId, parent, attachToParent, bindingComponent);
    }

    public static int h(View view, int colorResId) {
        return getColorFromResource(view, colorResId);
    }

    public static boolean q(Boolean value) {
        return safeUnbox(value);
    }

    public void s(View root) {
        setRootTag(root);
    }

    public void p() {
        requestRebind();
    }

    public abstract void e();

    public abstract boolean i();

    public abstract void k();

    public abstract boolean n(int localFieldId, int fieldId, Object object);

    @Override
    protected void executeBindings() {
        e();
    }

    @Override
    public boolean hasPendingBindings() {
        return i();
    }

    @Override
    public void invalidateAll() {
        k();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return n(localFieldId, fieldId, object);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
