/*
 * Abstract base holding a dialog's positive and negative buttons, its root layout and the RowState
 * item that subclasses such as ButtonPairBinding bind and read on clicks.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import bindingbase.BindingUtils;
import app.ui.edit.RowState;

public abstract class DialogButtonsBinding  extends BindingUtils {
    public static final int NO_VIEW_IDS;
    public RowState item;
    public final Button negativeButton;
    public final Button positiveButton;
    public final ConstraintLayout rootLayout;

    static {
        NO_VIEW_IDS = 0;
    }

    /**
     * Takes the positive button before the negative one; ButtonPairBinding passes views index 2
     * then index 1.
     */
    public DialogButtonsBinding(Object bindingComponent, View root, Button btnPositive, Button btnNegative, ConstraintLayout layout) {
        super(bindingComponent, root, 0);
        this.positiveButton = btnPositive;
        this.negativeButton = btnNegative;
        this.rootLayout = layout;
    }
}
