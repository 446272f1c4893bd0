/*
 * Abstract ViewDataBinding that passes its three constructor arguments straight to the superclass.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ItemBaseBinding extends ViewDataBinding {
    public ItemBaseBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
