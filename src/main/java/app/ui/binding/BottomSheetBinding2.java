/*
 * Abstract holder for a bottom-sheet layout of 54 views: one constructor receives every view in
 * the same order as the field list and stores each in a final field, while five abstract setters
 * are the variable entry points a concrete subclass must implement. The non-final fields expanded,
 * draggable, scrollable, dialogState and uiState sit beside those setters with matching names and
 * types. Nothing here reads the views or the variables, so adding or removing a view means
 * changing the constructor signature and every caller together.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotor.app.util.view.BottomSheetScrollView;
import com.melrorio.common.util.view.SyncIcon;

import app.carinfo.DashboardViewModel;
import app.car.db.VehicleProfile;

/**
 * RefreshContentBinding, SwitchRowBinding2 and TitleTextBinding extend the same W.p base.
 */
public abstract class BottomSheetBinding2 extends W.p {
   /**
    * Every view field is final and assigned once in the constructor, so a view cannot be swapped
    * later; a null argument is stored as is and shows up only where that view is used.
    */
   public final TextView titleText;
   public final ImageView iconView;
   public final LinearLayout contentLayout;
   public final Button primaryButton;
   public final TextView subtitleText;
   public final TextView footerText;
   public final LinearLayout footerLayout;
   public final Button secondaryButton;
   public final ImageButton closeButton;
   public final ConstraintLayout rootLayout;
   public final RecyclerView itemList;
   public final ConstraintLayout headerLayout;
   public final View headerDivider;
   public final TextView headerTitle;
   public final LinearLayout actionsLayout;
   public final View separator;
   public final TextView captionText;
   public final TextView valueText;
   public final ImageView arrowIcon;
   public final LinearLayout rowLayout;
   public final TextView labelText;
   public final ImageView badgeIcon;
   public final TextView detailText;
   public final LinearLayout detailLayout;
   public final Button confirmButton;
   public final TextView errorText;
   public final LinearLayout warningLayout;
   public final Button retryButton;
   public final TextView countText;
   public final View dividerTop;
   public final View dividerBottom;
   public final View dividerStart;
   public final View dividerEnd;
   public final TextView hintText;
   public final ImageView leadingIcon;
   public final LinearLayout leadingLayout;
   public final TextView summaryText;
   public final TextView timeText;
   public final LinearLayout timeLayout;
   public final Button actionButton;
   /**
    * Filled from the constructor parameter statusIconView; field and parameter names differ, so
    * match them by position, not by name.
    */
   public final ImageView statusIconPlaceholder;
   public final ImageView thumbnailIcon;
   public final ImageView chevronIcon;
   public final TextView progressText;
   public final SyncIcon syncIcon;
   public final BottomSheetScrollView sheetScroll;
   public final ConstraintLayout sheetLayout;
   public final TextView notesText;
   public final TextView subnoteText;
   public final ImageView previewImage;
   public final LinearLayout previewLayout;
   public final ImageView badgeImage;
   public final LinearLayout badgeLayout;
   public final Button doneButton;
   /**
    * These five non-final fields mirror the five abstract setters: each setter's parameter has the
    * same name and type as one of them.
    */
   public boolean expanded;
   public boolean draggable;
   /**
    * Typed as DashboardViewModel despite the name dialogState; setDialogState takes the same type.
    */
   public DashboardViewModel dialogState;
   public boolean scrollable;
   /**
    * Holds a VehicleProfile, the type RefreshSettingsBinding reads from its cars LiveData to get
    * title and subtitle.
    */
   public VehicleProfile uiState;

   /**
    * Parameters come in the order the fields are declared, one per view; shifting one argument
    * misassigns every later view of the same type, and the compiler catches it only where the
    * types differ.
    */
   public BottomSheetBinding2(
      Object bindingComponent,
      View view,
      TextView titleTextView,
      ImageView iconImageView,
      LinearLayout contentLayoutView,
      Button primaryButtonView,
      TextView subtitleTextView,
      TextView footerTextView,
      LinearLayout footerLayoutView,
      Button secondaryButtonView,
      ImageButton closeButtonView,
      ConstraintLayout rootLayoutView,
      RecyclerView itemListView,
      ConstraintLayout headerLayoutView,
      View headerDividerView,
      TextView headerTitleView,
      LinearLayout actionsLayoutView,
      View separatorView,
      TextView captionTextView,
      TextView valueTextView,
      ImageView arrowIconView,
      LinearLayout rowLayoutView,
      TextView labelTextView,
      ImageView badgeIconView,
      TextView detailTextView,
      LinearLayout detailLayoutView,
      Button confirmButtonView,
      TextView errorTextView,
      LinearLayout errorLayoutView,
      Button retryButtonView,
      TextView countTextView,
      View dividerTopView,
      View dividerBottomView,
      View dividerStartView,
      View dividerEndView,
      TextView hintTextView,
      ImageView leadingIconView,
      LinearLayout leadingLayoutView,
      TextView summaryTextView,
      TextView timeTextView,
      LinearLayout timeLayoutView,
      Button actionButtonView,
      ImageView statusIconView,
      ImageView thumbnailIconView,
      ImageView chevronIconView,
      TextView progressTextView,
      SyncIcon syncIconView,
      BottomSheetScrollView sheetScrollView,
      ConstraintLayout sheetLayoutView,
      TextView notesTextView,
      TextView subnoteTextView,
      ImageView previewImageView,
      LinearLayout previewLayoutView,
      ImageView badgeImageView,
      LinearLayout badgeLayoutView,
      Button doneButtonView
   ) {
      // Passes 0 as the third base-constructor argument, as TitleTextBinding does;
      // RefreshContentBinding passes 5 and SwitchRowBinding2 passes 3.
      super(bindingComponent, view, 0);
      this.titleText = titleTextView;
      this.iconView = iconImageView;
      this.contentLayout = contentLayoutView;
      this.primaryButton = primaryButtonView;
      this.subtitleText = subtitleTextView;
      this.footerText = footerTextView;
      this.footerLayout = footerLayoutView;
      this.secondaryButton = secondaryButtonView;
      this.closeButton = closeButtonView;
      this.rootLayout = rootLayoutView;
      this.itemList = itemListView;
      this.headerLayout = headerLayoutView;
      this.headerDivider = headerDividerView;
      this.headerTitle = headerTitleView;
      this.actionsLayout = actionsLayoutView;
      this.separator = separatorView;
      this.captionText = captionTextView;
      this.valueText = valueTextView;
      this.arrowIcon = arrowIconView;
      this.rowLayout = rowLayoutView;
      this.labelText = labelTextView;
      this.badgeIcon = badgeIconView;
      this.detailText = detailTextView;
      this.detailLayout = detailLayoutView;
      this.confirmButton = confirmButtonView;
      this.errorText = errorTextView;
      // The parameter named errorLayoutView is stored in warningLayout; follow the position, not
      // the name, when reordering.
      this.warningLayout = errorLayoutView;
      this.retryButton = retryButtonView;
      this.countText = countTextView;
      this.dividerTop = dividerTopView;
      this.dividerBottom = dividerBottomView;
      this.dividerStart = dividerStartView;
      this.dividerEnd = dividerEndView;
      this.hintText = hintTextView;
      this.leadingIcon = leadingIconView;
      this.leadingLayout = leadingLayoutView;
      this.summaryText = summaryTextView;
      this.timeText = timeTextView;
      this.timeLayout = timeLayoutView;
      this.actionButton = actionButtonView;
      this.statusIconPlaceholder = statusIconView;
      this.thumbnailIcon = thumbnailIconView;
      this.chevronIcon = chevronIconView;
      this.progressText = progressTextView;
      this.syncIcon = syncIconView;
      this.sheetScroll = sheetScrollView;
      this.sheetLayout = sheetLayoutView;
      this.notesText = notesTextView;
      this.subnoteText = subnoteTextView;
      this.previewImage = previewImageView;
      this.previewLayout = previewLayoutView;
      this.badgeImage = badgeImageView;
      this.badgeLayout = badgeLayoutView;
      this.doneButton = doneButtonView;
   }

   /**
    * Abstract, so each concrete subclass decides how a new value is stored and rebound;
    * ToggleRowBinding.setData shows one such body that writes the field, ORs in a dirty bit and
    * calls p.
    */
   public abstract void setExpanded(boolean expanded);

   public abstract void setDialogState(DashboardViewModel dialogState);

   public abstract void setUiState(VehicleProfile uiState);

   /**
    * setDraggable and setScrollable take plain booleans; the matching fields start as false by
    * Java default.
    */
   public abstract void setDraggable(boolean draggable);

   public abstract void setScrollable(boolean scrollable);
}
