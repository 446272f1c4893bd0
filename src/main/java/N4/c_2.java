package N4;

import androidx.databinding.PublicIncludedLayouts;

/** ViewDataBinding.IncludedLayouts under its shrunk name; p is setIncludes. */
public class c_2 extends PublicIncludedLayouts {
    public c_2(int bindingCount) {
        super(bindingCount);
    }

    public void p(int index, String[] layouts, int[] indexes, int[] layoutIds) {
        setIncludes(index, layouts, indexes, layoutIds);
    }
}
