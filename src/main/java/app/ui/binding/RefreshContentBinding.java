/*
 * Abstract holder for a pull-to-refresh settings screen: it keeps the root layout, a
 * SwipeRefreshLayout, a nested SwitchRowBinding2 row and three text or layout views, and viewModel
 * holds the CarSettingsViewModel that RefreshSettingsBinding reads.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.carsettings.CarSettingsViewModel;

public abstract class RefreshContentBinding extends W.p {
   public CarSettingsViewModel viewModel;
   public final ConstraintLayout rootLayout;
   public final SwipeRefreshLayout refreshLayout;
   /**
    * A nested binding, not a view; RefreshSettingsBinding passes its lifecycle owner, k, i and a
    * closing f call on to it.
    */
   public final SwitchRowBinding2 switchRow;
   public final TextView emptyText;
   public final LinearLayout contentLayout;
   public final TextView titleText;

   public RefreshContentBinding(
      Object bindingComponent,
      View view,
      ConstraintLayout rootLayoutView,
      SwipeRefreshLayout refreshLayoutView,
      SwitchRowBinding2 switchRowView,
      TextView emptyTextView,
      LinearLayout contentLayoutView,
      TextView titleTextView
   ) {
      // 5 matches the local field ids 0 to 4 that RefreshSettingsBinding.n dispatches on.
      super(bindingComponent, view, 5);
      this.rootLayout = rootLayoutView;
      this.refreshLayout = refreshLayoutView;
      this.switchRow = switchRowView;
      this.emptyText = emptyTextView;
      this.contentLayout = contentLayoutView;
      this.titleText = titleTextView;
   }
}
