/*
 * Binds a switch row two ways to an AgreementItem. e() copies the item's checked flag and title
 * into the switch and label, and checkedAttrChanged copies the switch state back into the item's
 * checked field. The constructor builds both listeners and calls k(), which sets bit 2. The pass
 * that follows binds the values and installs the checked-change listener on the switch.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.InverseBindingListener;
import agreement.AgreementItem;
import callbacks.CheckedHandler;
import callbacks.CheckedListener;
import text.TextBindingAdapter;

public final class SwitchRowBinding extends W.p implements CheckedHandler {
   public static final int DEFAULT_FLAGS;
   public AgreementItem mViewModel;
   public final ConstraintLayout root;
   public final SwitchCompat switchView;
   public final TextView label;
   public final InverseBindingListener checkedAttrChanged;
   public long mDirtyFlags;
   public final CheckedListener mCallback175;

   static {
      DEFAULT_FLAGS = 0;
   }

   public SwitchRowBinding(View view) {
      this(view, W.p.m(view, 3, null, null));
   }

   // Takes the views mapped from the layout so they can be assigned after the superclass call.
   private SwitchRowBinding(View view, Object[] bindings) {
      super(null, view, 0);
      root = (ConstraintLayout) bindings[0];
      switchView = (SwitchCompat) bindings[1];
      label = (TextView) bindings[2];
      // Reads the switch at the moment it runs and writes the field directly without setting a
      // dirty bit, so the write-back starts no binding pass here. With no view model it does
      // nothing.
      checkedAttrChanged = () -> { if (this.mViewModel != null) this.mViewModel.checked = this.switchView.isChecked(); };
      mDirtyFlags = -1L;
      root.setTag(null);
      switchView.setTag(null);
      label.setTag(null);
      s(view);
      mCallback175 = new CheckedListener(this);
      k();
   }

   @Override
   public final void e() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      AgreementItem viewModel = this.mViewModel;
      Boolean checked = null;
      CharSequence title = null;
      long flagsToBind = 3L & dirtyFlags;
      boolean isChecked;
      if (flagsToBind != 0L) {
         // With no view model, checked and title both stay null, so the label is set to null and q
         // is given null.
         if (viewModel != null) {
            checked = viewModel.checked;
            title = viewModel.title;
         } else {
            title = null;
         }
         isChecked = W.p.q(checked);
      } else {
         isChecked = false;
      }
      if (flagsToBind != 0L) {
         SwitchCompat switchView = this.switchView;
         // Compares first, so the switch is only set when the bound value differs from what it
         // already shows.
         if (switchView.isChecked() != isChecked) {
            switchView.setChecked(isChecked);
         }
         TextBindingAdapter.setText(label, title);
      }
      // The listener is installed only on passes with bit 2, which only k() sets, rather than on
      // each value change.
      if ((dirtyFlags & 2L) != 0L) {
         CompoundButton switchButton = this.switchView;
         CheckedListener listener = this.mCallback175;
         InverseBindingListener attrChanged = this.checkedAttrChanged;
         if (attrChanged == null) {
            switchButton.setOnCheckedChangeListener(listener);
         } else {
            switchButton.setOnCheckedChangeListener(new X.a_2(listener, attrChanged));
         }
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
         mDirtyFlags = 2L;
      }
      p();
   }

   @Override
   public final boolean n(int localFieldId, int fieldId, Object object) {
      return false;
   }
}
