package N4;

import androidx.databinding.LayoutIncludes;

/** ViewDataBinding.IncludedLayouts under the shrunk name the bindings use (p = setIncludes). */
public class c_2 extends LayoutIncludes {

    public c_2(int bindingCount) {
        super(bindingCount);
    }
}
