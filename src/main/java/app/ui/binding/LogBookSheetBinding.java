package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prirotor.app.util.view.BottomSheetRecyclerView;

import java.util.List;

import app.car.db.VehicleProfile;
import app.trips.TripItem;
import app.carinfo.DashboardViewModel;

/**
 * Abstract binding of the dashboard's log book sheet (layout log_book_bottom_sheet; the concrete
 * one is BottomSheetBinding): the header with the car name and an action button, the log book
 * list, a loading frame with the included loading layout, and the text shown for an empty list.
 * Also named BaseBottomSheetBinding and BottomNavIncludeBinding (see DashboardSheetJoins.kt).
 */
public abstract class LogBookSheetBinding extends W.p {
   public final ImageView icon;
   public final BottomSheetRecyclerView recyclerView;
   public final ImageButton actionButton;
   /** The sheet's root. */
   public final ConstraintLayout container;
   public final TextView subtitleText;
   public final LoadingBinding loadingLayout;
   public final FrameLayout loadingFrame;
   public final TextView titleText;

   /** True while the log book loads: the loading frame shows in place of the list. */
   public boolean hasTitle;
   /** Row to scroll the list to (negative: none). */
   public int position;
   /** The log book rows (day headers and trips). */
   public List<TripItem> items;
   /** Text shown when the list is empty. */
   public String subtitle;
   /** Whether the sheet is shown. */
   public boolean loading;
   public VehicleProfile car;
   public DashboardViewModel viewModel;

   public LogBookSheetBinding(Object bindingComponent, View view, ImageView icon, BottomSheetRecyclerView recyclerView, ImageButton actionButton, ConstraintLayout container, TextView subtitleText, LoadingBinding loadingLayout, FrameLayout loadingFrame, TextView titleText) {
      super(bindingComponent, view, 1);
      this.icon = icon;
      this.recyclerView = recyclerView;
      this.actionButton = actionButton;
      this.container = container;
      this.subtitleText = subtitleText;
      this.loadingLayout = loadingLayout;
      this.loadingFrame = loadingFrame;
      this.titleText = titleText;
   }

   public abstract void setHasTitle(boolean hasTitle);

   public abstract void setPosition(int position);

   public abstract void setItems(List<TripItem> items);

   public abstract void setSubtitle(String subtitle);

   public abstract void setLoading(boolean loading);

   public abstract void setCar(VehicleProfile car);

   public abstract void setViewModel(DashboardViewModel viewModel);
}
