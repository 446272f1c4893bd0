/*
 * Binds a CooldownButtonState to a switch row: icon, two texts, the switch's checked and enabled
 * state, and a nested LoadingBinding. setData sets dirty bit 8, k sets bit 16, and n maps changes
 * of the observed enabled and cooldown flags to bits 2 and 4. e takes and clears the bits under
 * the lock, rewrites only the views whose bits are set, and ends with toolbar.f; while the
 * cooldown flag is true the switch is disabled and toolbar.setLoading gets true.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import app.ui.adapters.ViewBindingAdapter;
import app.ui.edit.CooldownButtonState;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

public final class ToggleRowBinding extends SwitchRowBinding2 {
   public static final N4.c_2 includedLayouts = new N4.c_2(6);
   /**
    * When this is null at a full rebind (bit 16), the switch's checked-change listener is removed.
    */
   public InverseBindingListener listener;
   public long dirtyFlags;

   static {
      includedLayouts.p(0, new String[]{"loading"}, new int[]{5}, new int[]{2131492939});
   }

   public ToggleRowBinding(
      Object bindingComponent,
      View view,
      ConstraintLayout rootLayoutView,
      ImageView iconViewView,
      LoadingBinding toolbarView,
      TextView titleTextView,
      SwitchCompat toggleSwitchView,
      TextView subtitleTextView
   ) {
      super(bindingComponent, view, rootLayoutView, iconViewView, toolbarView, titleTextView, toggleSwitchView, subtitleTextView);
   }

   @Override
   public final void e() {
      long flags;
      synchronized(this) {
         flags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      CooldownButtonState data = this.data;
      boolean checked;
      boolean loading;
      boolean toggleEnabled;
      CharSequence title;
      Integer colorRes;
      CharSequence subtitle;
      Integer iconRes;
      // 30 unites the masks below: 26 for checked, 28 for cooldown and 24 for text and icon, each
      // being its own bit plus 8 from setData and 16 from k.
      if ((flags & 30L) != 0L) {
         if ((flags & 26L) != 0L) {
            androidx.databinding.ObservableBoolean enabledState;
            if (data != null) {
               enabledState = data.getEnabledState();
            } else {
               enabledState = null;
            }

            // Id 1 routes through n to onChangeChecked, bit 2, which reruns the 26 branch.
            this.u(1, enabledState);
            if (enabledState != null) {
               checked = enabledState.get();
            } else {
               checked = false;
            }
         } else {
            checked = false;
         }

         if ((flags & 28L) != 0L) {
            androidx.databinding.ObservableBoolean cooldownState;
            if (data != null) {
               cooldownState = data.getCooldownState();
            } else {
               cooldownState = null;
            }

            // Id 2 is handled inline in n and sets bit 4, rerunning the 28 branch.
            this.u(2, cooldownState);
            if (cooldownState != null) {
               loading = cooldownState.get();
            } else {
               loading = false;
            }

            // Example: cooldown true gives loading true and toggleEnabled false, so the switch is
            // disabled until the flag clears.
            toggleEnabled = !loading;
         } else {
            loading = false;
            toggleEnabled = false;
         }

         // Text, color and icon come from plain getters, not observables, so they refresh only
         // when setData or k marks bit 8 or 16.
         if ((flags & 24L) != 0L && data != null) {
            title = data.getTitle();
            colorRes = data.getColorRes();
            subtitle = data.getSubtitle();
            iconRes = data.getIconRes();
         } else {
            iconRes = null;
            colorRes = null;
            subtitle = null;
            title = null;
         }
      } else {
         iconRes = null;
         colorRes = null;
         subtitle = null;
         title = null;
         checked = false;
         loading = false;
         toggleEnabled = false;
      }

      if ((24L & flags) != 0L) {
         ViewBindingAdapter.setIcon(this.iconView, iconRes, colorRes);
         TextViewBindingAdapter.setText(this.titleText, subtitle);
         TextViewBindingAdapter.setText(this.subtitleText, title);
      }

      if ((16L & flags) != 0L) {
         // Only a full rebind (bit 16) resets the overlay and reinstalls the listener; setData
         // alone leaves both as they were.
         this.toolbar.setOverlay(false);
         CompoundButton toggle = this.toggleSwitch;
         InverseBindingListener listener = this.listener;
         if (listener == null) {
            toggle.setOnCheckedChangeListener(null);
         } else {
            toggle.setOnCheckedChangeListener(new X.a_2(null, listener));
         }
      }

      // Example: a cooldown change sets bit 4 alone, so only the 28 read and this block run, while
      // the 24 and 26 blocks do not.
      if ((28L & flags) != 0L) {
         this.toolbar.setLoading(loading);
         this.toggleSwitch.setEnabled(toggleEnabled);
         ViewBindingAdapter.applyEnabled(this.toggleSwitch, toggleEnabled);
      }

      if ((flags & 26L) != 0L) {
         SwitchCompat toggle = this.toggleSwitch;
         // Compares first so an unchanged state makes no setChecked call.
         if (toggle.isChecked() != checked) {
            toggle.setChecked(checked);
         }
      }

      // Runs on every pass, after this row's own views are set.
      this.toolbar.f();
   }

   @Override
   public final boolean i() {
      synchronized(this) {
         if (this.dirtyFlags != 0L) {
            return true;
         }
      }

      return this.toolbar.i();
   }

   @Override
   public final void k() {
      synchronized(this) {
         this.dirtyFlags = 16L;
      }

      this.toolbar.k();
      this.p();
   }

   @Override
   public final boolean n(int localFieldId, int fieldId, Object object) {
      if (localFieldId != 0) {
         if (localFieldId != 1) {
            if (localFieldId != 2) {
               return false;
            }

            // local field 2 is the data's cooldown flag
            boolean changed = true;
            if (fieldId == 0) {
               synchronized(this) {
                  this.dirtyFlags |= 4L;
               }
            } else {
               changed = false;
            }

            return changed;
         } else {
            return this.onChangeChecked(fieldId);
         }
      } else {
         return this.onChangeEnabled(fieldId);
      }
   }

   @Override
   public final void r(LifecycleOwner owner) {
      // Forwards the owner to the nested toolbar after the base.
      super.r(owner);
      this.toolbar.r(owner);
   }

   @Override
   public final void setData(CooldownButtonState data) {
      this.data = data;
      synchronized(this) {
         this.dirtyFlags |= 8L;
      }

      this.d(8);
      this.p();
   }

   public final boolean onChangeChecked(int fieldId) {
      // Despite its name, this handles local id 1, which e registers for the enabled-state
      // observable, and sets bit 2.
      if (fieldId != 0) {
         return false;
      } else {
         synchronized(this) {
            this.dirtyFlags |= 2L;
            return true;
         }
      }
   }

   public final boolean onChangeEnabled(int fieldId) {
      if (fieldId != 0) {
         return false;
      } else {
         synchronized(this) {
            this.dirtyFlags |= 1L;
            return true;
         }
      }
   }
}
