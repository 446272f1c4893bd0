/*
 * Concrete spinner binding with no variables and no observed fields, so its only work is a
 * one-time image assignment on the menu button. k() sets bit 1, and e() consumes it by applying
 * two fixed resource ids through setSrc. n() returns false because nothing is observed.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.adapters.ViewBindingAdapter;

public final class FilterSpinnerBinding extends SpinnerBinding {
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   /**
    * Left at 0 by the constructor, which does not call k(), so nothing is pending until k() runs.
    */
   public long mDirtyFlags;

   static {
      sViewsWithIds.put(2131296920, 2);
      sViewsWithIds.put(2131296922, 3);
      sViewsWithIds.put(2131296921, 4);
   }

   public FilterSpinnerBinding(Object bindingComponent, View view, ConstraintLayout root, Spinner spinner, TextView label, ImageButton menuButton) {
      super(bindingComponent, view, root, spinner, label, menuButton);
   }

   @Override
   public final void e() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      if ((dirtyFlags & 1L) != 0L) {
         ViewBindingAdapter.setSrc(menuButton, 2131165427, 2131034856);
      }
   }

   @Override
   public final boolean i() {
      synchronized (this) {
         if (mDirtyFlags == 0L) {
            return false;
         }
      }
      return true;
   }

   @Override
   public final void k() {
      synchronized (this) {
         mDirtyFlags = 1L;
      }
      p();
   }

   @Override
   public final boolean n(int localFieldId, int fieldId, Object object) {
      return false;
   }
}
