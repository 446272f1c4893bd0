package app.ui.binding;

import android.view.View;

import bindingbase.BindingUtils;

/**
 * This base class only forwards its arguments and declares no views.
 */
public abstract class ItemBaseBinding extends BindingUtils {
    public ItemBaseBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
