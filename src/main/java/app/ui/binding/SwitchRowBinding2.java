/*
 * Abstract holder for a switch row: it keeps the row's views and a nested LoadingBinding, and
 * declares setData as the way to hand it a CooldownButtonState; ToggleRowBinding supplies the
 * binding logic.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.edit.CooldownButtonState;

public abstract class SwitchRowBinding2 extends W.p {
   public static final int NONE;
   public CooldownButtonState data;
   public final ConstraintLayout rootLayout;
   public final ImageView iconView;
   public final LoadingBinding toolbar;
   public final TextView titleText;
   public final SwitchCompat toggleSwitch;
   public final TextView subtitleText;

   static {
      NONE = 0;
   }

   public SwitchRowBinding2(
      Object bindingComponent,
      View view,
      ConstraintLayout rootLayoutView,
      ImageView iconViewView,
      LoadingBinding toolbarView,
      TextView titleTextView,
      SwitchCompat toggleSwitchView,
      TextView subtitleTextView
   ) {
      // 3 matches the local field ids 0 to 2 that ToggleRowBinding.n dispatches on.
      super(bindingComponent, view, 3);
      this.rootLayout = rootLayoutView;
      this.iconView = iconViewView;
      this.toolbar = toolbarView;
      this.titleText = titleTextView;
      this.toggleSwitch = toggleSwitchView;
      this.subtitleText = subtitleTextView;
   }

   /**
    * RefreshSettingsBinding calls this with its detail LiveData's value, which may be null.
    */
   public abstract void setData(CooldownButtonState value);
}
