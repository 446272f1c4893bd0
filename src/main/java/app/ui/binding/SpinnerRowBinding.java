/*
 * Abstract base holding a row's root layout and its Spinner, both passed in by the subclass.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

import bindingbase.BindingUtils;

public abstract class SpinnerRowBinding  extends BindingUtils {
    public static final int NO_VIEW_IDS;
    public final ConstraintLayout rootLayout;
    public final Spinner spinner;

    static {
        NO_VIEW_IDS = 0;
    }

    public SpinnerRowBinding(Object bindingComponent, View root, ConstraintLayout layout, Spinner spinner) {
        // Stores the views as given; nothing is bound or tagged here.
        super(bindingComponent, root, 0);
        this.rootLayout = layout;
        this.spinner = spinner;
    }
}
