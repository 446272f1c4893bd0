package androidx.databinding;

/**
 * ViewDataBinding.IncludedLayouts (protected in the library) made public, so that the shrunk name
 * the bindings use for it (N4.c_2) can extend it.
 */
public class PublicIncludedLayouts extends ViewDataBinding.IncludedLayouts {
    public PublicIncludedLayouts(int bindingCount) {
        super(bindingCount);
    }
}
