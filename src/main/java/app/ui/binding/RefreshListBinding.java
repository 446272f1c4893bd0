/*
 * Abstract holder for a pull-to-refresh list screen inside a CoordinatorLayout: the constructor
 * stores two RecyclerViews, several text views, a retry button, a nested LoadingBinding and the
 * refresh layout in final fields. bottomSheet carries a ReservationsViewModel for a subclass to
 * bind; nothing in this class reads it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.reservations.viewmodel.ReservationsViewModel;

/**
 * Unlike the other holders it extends bindingbase.BindingUtils rather than W.p or ViewDataBinding.
 */
public abstract class RefreshListBinding extends bindingbase.BindingUtils {
   public final RecyclerView listView;
   public final TextView emptyText;
   public final TextView titleText;
   public final ConstraintLayout container;
   public final TextView statusText;
   public final Button retryButton;
   /**
    * A nested LoadingBinding, the type ToggleRowBinding drives with setLoading, setOverlay and its
    * own rebind calls.
    */
   public final LoadingBinding toolbar;
   public final RecyclerView secondaryList;
   public final TextView footerText;
   public final SwipeRefreshLayout refreshLayout;
   public final CoordinatorLayout coordinator;
   /**
    * Public and non-final, so it can be replaced after construction, unlike the views.
    */
   public ReservationsViewModel bottomSheet;

   public RefreshListBinding(
      Object bindingComponent,
      View view,
      RecyclerView listViewView,
      TextView emptyTextView,
      TextView titleTextView,
      ConstraintLayout containerView,
      TextView statusTextView,
      Button retryButtonView,
      LoadingBinding toolbarView,
      RecyclerView secondaryListView,
      TextView footerTextView,
      SwipeRefreshLayout refreshLayoutView,
      CoordinatorLayout coordinatorView
   ) {
      super(bindingComponent, view, 6);
      this.listView = listViewView;
      this.emptyText = emptyTextView;
      this.titleText = titleTextView;
      this.container = containerView;
      this.statusText = statusTextView;
      this.retryButton = retryButtonView;
      this.toolbar = toolbarView;
      this.secondaryList = secondaryListView;
      this.footerText = footerTextView;
      this.refreshLayout = refreshLayoutView;
      this.coordinator = coordinatorView;
   }
}
