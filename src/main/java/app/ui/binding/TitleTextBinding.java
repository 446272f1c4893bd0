/*
 * Binds a LabelState's text to one TextView: setData stores the state and sets dirty bit 1, k sets
 * bit 2, and e takes and clears the bits under the lock and rewrites the text when either is set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.edit.LabelState;
import androidx.databinding.adapters.TextViewBindingAdapter;

public final class TitleTextBinding extends W.p {
   public static final int NONE;
   public LabelState data;
   public long dirtyFlags;
   public final ConstraintLayout rootLayout;
   public final TextView titleText;

   static {
      NONE = 0;
   }

   public TitleTextBinding(Object bindingComponent, View view, ConstraintLayout rootLayoutView, TextView titleTextView) {
      super(bindingComponent, view, 0);
      this.rootLayout = rootLayoutView;
      this.titleText = titleTextView;
   }

   @Override
   public final void e() {
      long v6;
      synchronized(this) {
         v6 = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      LabelState labelStateData = this.data;
      long v1 = v6 & 3L;
      // A null data yields null text, so clearing data also clears the shown title.
      CharSequence titleTextValue = v1 != 0L && labelStateData != null ? labelStateData.getText() : null;
      if (v1 != 0L) {
         TextViewBindingAdapter.setText(this.titleText, titleTextValue);
      }

   }

   @Override
   public final boolean i() {
      synchronized(this) {
         return this.dirtyFlags != 0L;
      }
   }

   @Override
   public final void k() {
      synchronized(this) {
         this.dirtyFlags = 2L;
      }

      this.p();
   }

   /** The generated variable setter: the header shown, rebound at once. */
   public void setData(LabelState data) {
      this.data = data;
      synchronized(this) {
         this.dirtyFlags |= 1L;
      }
      this.p();
   }

   @Override
   public final boolean n(int localFieldId, int fieldId, Object object) {
      return false;
   }
}
