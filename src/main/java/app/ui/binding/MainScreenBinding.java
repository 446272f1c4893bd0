/*
 * Abstract holder for the dashboard screen's views and its DashboardViewModel, which a concrete
 * binding fills in. It adapts the superclass's onFieldChange to the argument order the subclass
 * implements, and setVariable picks the view model by type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import bindingbase.BindingUtils;
import app.carinfo.DashboardViewModel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class MainScreenBinding extends BindingUtils {
    public DashboardViewModel viewModel;
    public final ProgressBar progressBar;
    public final TextView messageText;
    public final TextView titleText;
    public final ConstraintLayout rootLayout;
    public final ConstraintLayout contentLayout;
    public final CoordinatorLayout coordinatorLayout;
    public final LoadingBinding headerLayout;
    public final BottomSheetLayoutBinding toolbarLayout;
    public final Button retryButton;
    public final Button skipButton;
    public final Button saveButton;
    public final Button deleteButton;
    public final Button cancelButton;
    public final FloatingActionButton addButton;
    public final FrameLayout fragmentContainer;
    public final FrameLayout overlayLayout;
    public final Placeholder placeholder;
    public MainScreenBinding(Object localObject, View paramView, BottomSheetLayoutBinding paramBottomSheetLayoutBinding, Button paramButton1, ProgressBar paramProgressBar, TextView paramTextView1, ConstraintLayout paramConstraintLayout1, LoadingBinding paramHeaderBinding, FrameLayout paramFrameLayout1, ConstraintLayout paramConstraintLayout2, FrameLayout paramFrameLayout2, Button paramButton2, Placeholder paramPlaceholder1, Button paramButton3, CoordinatorLayout paramCoordinatorLayout, TextView paramTextView2, FloatingActionButton paramFloatingActionButton, Button paramButton4, Button paramButton5) {
        super(localObject, paramView, 18);
        // Same-typed parameters go by position. Buttons 1 to 5 are retry, skip, cancel, save and
        // delete. Constraint layout 1 is the content and 2 the root. Frame layout 1 is the
        // fragment container and 2 the overlay. Text view 1 is the message and 2 the title.
        this.toolbarLayout = paramBottomSheetLayoutBinding;
        this.retryButton = paramButton1;
        this.progressBar = paramProgressBar;
        this.messageText = paramTextView1;
        this.contentLayout = paramConstraintLayout1;
        this.headerLayout = paramHeaderBinding;
        this.fragmentContainer = paramFrameLayout1;
        this.rootLayout = paramConstraintLayout2;
        this.overlayLayout = paramFrameLayout2;
        this.skipButton = paramButton2;
        this.placeholder = paramPlaceholder1;
        this.cancelButton = paramButton3;
        this.coordinatorLayout = paramCoordinatorLayout;
        this.titleText = paramTextView2;
        this.addButton = paramFloatingActionButton;
        this.saveButton = paramButton4;
        this.deleteButton = paramButton5;
    }

    /** onFieldChange with its arguments in the order the dashboard binding declares them. */
    public abstract boolean onFieldChange(int localFieldId, int fieldId, Object object);

    /**
     * The two overloads differ only in where the Object sits, so this one forwards with the last
     * two arguments swapped and a subclass implements only the abstract form.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return onFieldChange(localFieldId, fieldId, object);
    }

    /** viewModel is the layout's one variable: a DashboardViewModel sets it and rebinds all. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // variableId is not checked: any DashboardViewModel is accepted whatever the id, while
        // null fails instanceof and returns false, so viewModel cannot be cleared this way.
        if (variable instanceof DashboardViewModel) {
            viewModel = (DashboardViewModel) variable;
            invalidateAll();
            return true;
        }
        return false;
    }
}
