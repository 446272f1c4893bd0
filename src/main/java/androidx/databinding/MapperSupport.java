package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;

/**
 * What the app's layout mapper (com.prirotor.app.DataBinderMapperImpl, into which R8 folded the
 * generated bindings' constructors) does to a binding from outside it: the binding compiler's
 * generated code does these from inside ViewDataBinding subclasses.
 */
public final class MapperSupport {
    private MapperSupport() {
    }

    public static Object[] mapBindings(View root, int numBindings, ViewDataBinding.IncludedLayouts includes,
            SparseIntArray viewsWithIds) {
        return ViewDataBinding.mapBindings(null, root, numBindings, includes, viewsWithIds);
    }

    /** Ties an included layout's binding to the binding of the layout that includes it. */
    public static void contain(ViewDataBinding included, ViewDataBinding parent) {
        parent.setContainedBinding(included);
    }

    public static void setRootTag(ViewDataBinding binding, View root) {
        binding.setRootTag(root);
    }
}
