/*
 * Abstract base for a row holding a spinner, a label and a menu button in a constraint layout,
 * with no variables. FilterSpinnerBinding is the concrete subclass. The constructor only stores
 * the final views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class SpinnerBinding extends W.p {
   public static final int DEFAULT_FLAGS;
   public final ConstraintLayout root;
   public final Spinner spinner;
   public final TextView label;
   public final ImageButton menuButton;

   static {
      DEFAULT_FLAGS = 0;
   }

   public SpinnerBinding(Object bindingComponent, View view, ConstraintLayout root, Spinner spinner, TextView label, ImageButton menuButton) {
      super(bindingComponent, view, 0);
      this.root = root;
      this.spinner = spinner;
      this.label = label;
      this.menuButton = menuButton;
   }
}
