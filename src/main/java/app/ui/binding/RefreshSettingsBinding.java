/*
 * Turns CarSettingsViewModel state into view updates: a selected flag sets root visibility, a
 * loading flag sets the SwipeRefreshLayout spinner, one LiveData gives title and subtitle text,
 * another gives the CooldownButtonState for the nested toggle row, and a reused RefreshListener
 * holding the view model is passed to setOnRefresh. n turns each observed field change into a
 * dirty bit; e takes and clears the bits under the lock, rewrites only the views whose bits are
 * set, then calls switchRow.f. Bits 32 and 64 are in every mask, so either one rewrites
 * everything.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapters.ViewBindingAdapter;
import app.carsettings.CarSettingsViewModel;
import app.ui.edit.CooldownButtonState;
import app.carinfo.DashboardViewModel;
import androidx.databinding.adapters.TextViewBindingAdapter;

public final class RefreshSettingsBinding extends RefreshContentBinding {
   public static final N4.c_2 includedLayouts = new N4.c_2(11);
   public static final SparseIntArray viewIds;
   public long dirtyFlags;
   /**
    * Created once on first need and reused; e only swaps its value, so one listener instance
    * serves each later view model.
    */
   public RefreshListener pendingBinding;

   static {
      includedLayouts.p(5, new String[]{"settings_toggle_item"}, new int[]{6}, new int[]{2131493015});
      viewIds = new SparseIntArray();
      // Maps four view ids to indices 7 to 10.
      viewIds.put(2131296476, 7);
      viewIds.put(2131296475, 8);
      viewIds.put(2131296468, 9);
      viewIds.put(2131296469, 10);
   }

   public RefreshSettingsBinding(
      Object bindingComponent,
      View view,
      ConstraintLayout rootLayoutView,
      SwipeRefreshLayout refreshLayoutView,
      SwitchRowBinding2 switchRowView,
      TextView emptyTextView,
      LinearLayout contentLayoutView,
      TextView titleTextView
   ) {
      super(bindingComponent, view, rootLayoutView, refreshLayoutView, switchRowView, emptyTextView, contentLayoutView, titleTextView);
   }

   @Override
   public final void e() {
      long flags;
      synchronized(this) {
         flags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      CarSettingsViewModel viewModel = this.viewModel;
      CooldownButtonState settingsData;
      boolean loading;
      CharSequence message;
      CharSequence title;
      boolean selected;
      RefreshListener pendingBind;
      boolean messageVisible;
      boolean titleVisible;
      // 123 is the union of every branch mask below (1, 2, 8, 16, 32 and 64), so a pass with none
      // of those bits skips all reads.
      if ((flags & 123L) != 0L) {
         // Each mask is one observable's bit plus 32 and 64: 97 for selected, 98 for the cars
         // LiveData, 104 for the detail LiveData, 112 for loading, and 96 alone for the refresh
         // listener.
         if ((flags & 97L) != 0L) {
            androidx.databinding.ObservableBoolean selectedCarState;
            if (viewModel != null) {
               selectedCarState = viewModel.selectedCarState;
            } else {
               selectedCarState = null;
            }

            // Local field id 0 is the id n routes to onChangeSelected, which sets bit 1; keep the
            // id here and the dispatch in n in step.
            this.u(0, selectedCarState);
            if (selectedCarState != null) {
               selected = selectedCarState.get();
            } else {
               selected = false;
            }
         } else {
            selected = false;
         }

         // A null view model gives a null listener, which is still passed to setOnRefresh when bit
         // 32 or 64 is set.
         if ((flags & 96L) != 0L && viewModel != null) {
            pendingBind = this.pendingBinding;
            if (pendingBind == null) {
               pendingBind = new RefreshListener(1);
               this.pendingBinding = pendingBind;
            }

            pendingBind.value = viewModel;
         } else {
            pendingBind = null;
         }

         if ((flags & 98L) != 0L) {
            LiveData carsLiveData;
            if (viewModel != null) {
               carsLiveData = viewModel.carsLiveData;
            } else {
               carsLiveData = null;
            }

            // Id 1 routes through n to onChangeViewModel, which sets bit 2 and so reruns the 98
            // branch.
            this.t(1, carsLiveData);
            app.car.db.VehicleProfile messageState;
            if (carsLiveData != null) {
               // The LiveData value must be a VehicleProfile, or the cast throws
               // ClassCastException.
               messageState = (app.car.db.VehicleProfile)carsLiveData.getValue();
            } else {
               messageState = null;
            }

            if (messageState != null) {
               title = messageState.getTitle();
               message = messageState.getSubtitle();
            } else {
               message = null;
               title = null;
            }

            // Each text view is visible only when its text is non-null; a VehicleProfile with a
            // title but no subtitle shows titleText and hides emptyText.
            titleVisible = title != null;
            messageVisible = message != null;
         } else {
            message = null;
            title = null;
            messageVisible = false;
            titleVisible = false;
         }

         if ((flags & 104L) != 0L) {
            LiveData carDetailLiveData;
            if (viewModel != null) {
               carDetailLiveData = viewModel.carDetailLiveData;
            } else {
               carDetailLiveData = null;
            }

            // Id 3 routes to onChangeSettingsData, bit 8, which reruns the 104 branch and hands
            // the new value to switchRow.setData.
            this.t(3, carDetailLiveData);
            if (carDetailLiveData != null) {
               settingsData = (CooldownButtonState)carDetailLiveData.getValue();
            } else {
               settingsData = null;
            }
         } else {
            settingsData = null;
         }

         if ((flags & 112L) != 0L) {
            androidx.databinding.ObservableBoolean loadingCars;
            if (viewModel != null) {
               loadingCars = viewModel.loadingCars;
            } else {
               loadingCars = null;
            }

            // Id 4 is handled inline in n and sets bit 16.
            this.u(4, loadingCars);
            if (loadingCars != null) {
               loading = loadingCars.get();
            } else {
               loading = false;
            }
         } else {
            loading = false;
         }
      } else {
         loading = false;
         messageVisible = false;
         titleVisible = false;
         selected = false;
         pendingBind = null;
         settingsData = null;
         message = null;
         title = null;
      }

      if ((flags & 97L) != 0L) {
         ViewBindingAdapter.setVisible(this.rootLayout, selected);
      }

      if ((flags & 96L) != 0L) {
         ViewBindingAdapter.setOnRefresh(this.refreshLayout, pendingBind);
      }

      // Example: the loading flag flips, n with local id 4 and field id 0 sets bit 16, and this
      // pass runs only the 112 block, calling setRefreshing without touching the texts.
      if ((flags & 112L) != 0L) {
         this.refreshLayout.setRefreshing(loading);
      }

      if ((flags & 104L) != 0L) {
         this.switchRow.setData(settingsData);
      }

      if ((flags & 98L) != 0L) {
         TextViewBindingAdapter.setText(this.emptyText, message);
         ViewBindingAdapter.setVisible(this.emptyText, messageVisible);
         TextViewBindingAdapter.setText(this.titleText, title);
         ViewBindingAdapter.setVisible(this.titleText, titleVisible);
      }

      // Runs on every pass, after this layout's own views are set, whatever the flags.
      this.switchRow.f();
   }

   @Override
   public final boolean i() {
      synchronized(this) {
         if (this.dirtyFlags != 0L) {
            return true;
         }
      }

      return this.switchRow.i();
   }

   @Override
   public final void k() {
      synchronized(this) {
         this.dirtyFlags = 64L;
      }

      this.switchRow.k();
      this.p();
   }

   @Override
   public final boolean n(int localFieldId, int fieldId, Object object) {
      if (localFieldId != 0) {
         if (localFieldId != 1) {
            if (localFieldId != 2) {
               if (localFieldId != 3) {
                  if (localFieldId != 4) {
                     return false;
                  }

                  // local field 4 is the view model's loading flag
                  boolean changed = true;
                  if (fieldId == 0) {
                     synchronized(this) {
                        this.dirtyFlags |= 16L;
                     }
                  } else {
                     changed = false;
                  }

                  return changed;
               } else {
                  return this.onChangeSettingsData(fieldId);
               }
            } else {
               return this.onChangeSettings(fieldId);
            }
         } else {
            return this.onChangeViewModel(fieldId);
         }
      } else {
         return this.onChangeSelected(fieldId);
      }
   }

   @Override
   public final void r(LifecycleOwner owner) {
      super.r(owner);
      this.switchRow.r(owner);
   }

   public final boolean onChangeSettings(int fieldId) {
      if (fieldId != 0) {
         return false;
      } else {
         synchronized(this) {
            this.dirtyFlags |= 4L;
            return true;
         }
      }
   }

   /**
    * Named for the view model but sets bit 2, the cars LiveData bit read by the 98 branch.
    */
   public final boolean onChangeViewModel(int fieldId) {
      if (fieldId != 0) {
         return false;
      } else {
         synchronized(this) {
            this.dirtyFlags |= 2L;
            return true;
         }
      }
   }

   public final boolean onChangeSelected(int fieldId) {
      if (fieldId != 0) {
         return false;
      } else {
         synchronized(this) {
            this.dirtyFlags |= 1L;
            return true;
         }
      }
   }

   public final boolean onChangeSettingsData(int fieldId) {
      if (fieldId != 0) {
         return false;
      } else {
         synchronized(this) {
            this.dirtyFlags |= 8L;
            return true;
         }
      }
   }
}
