package androidx.databinding;

/**
 * ViewDataBinding.IncludedLayouts (a protected nested class) as a public type, so that the
 * bindings' include tables can sit in public static fields that the layout mapper reads. p is
 * setIncludes under its shrunk name.
 */
public class LayoutIncludes extends ViewDataBinding.IncludedLayouts {

    public LayoutIncludes(int bindingCount) {
        super(bindingCount);
    }

    @Override
    public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
        super.setIncludes(index, layouts, indexes, layoutIds);
    }

    public void p(int index, String[] layouts, int[] indexes, int[] layoutIds) {
        setIncludes(index, layouts, indexes, layoutIds);
    }
}
