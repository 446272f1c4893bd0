/*
 * Binds the main activity layout, which includes a nested loading binding, to the activity's
 * ObservableBoolean loading state. When the state flips, onFieldChange marks bit 2.
 * executeBindings then re-reads the state, passes it to loading.setLoading and flushes the nested
 * binding. hasPendingBindings, invalidateAll and setLifecycleOwner also pass through to the nested
 * binding, so the two stay in step.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.navigation.NavigationView;
import com.prirotor.app.app.MainActivity;

public final class MainActivityBinding extends InspectBinding {
   public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(4);
   public static final SparseIntArray sViewsWithIds;
   public long mDirtyFlags;

   static {
      // The root (index 0) includes the loading layout at binding slot 1 under the tag name
      // loading. The two ids below map other views to slots 2 and 3.
      sIncludes.setIncludes(0, new String[]{"loading"}, new int[]{1}, new int[]{2131492939});
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(2131296614, 2);
      sViewsWithIds.put(2131296843, 3);
   }

   public MainActivityBinding(Object bindingComponent, View view, CoordinatorLayout coordinatorLayout, DrawerLayout drawerLayout, LoadingBinding loading, NavigationView navigationView) {
      super(bindingComponent, view, coordinatorLayout, drawerLayout, loading, navigationView);
   }

   @Override
   protected final void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      MainActivity activity = this.activity;
      // bits 2, 4 and 8: the activity or its loading state changed
      long loadingDirty = 0xeL & dirtyFlags;
      boolean isLoading;
      if (loadingDirty != 0L) {
         ObservableBoolean loadingState;
         if (activity != null) {
            loadingState = activity.loadingState;
         } else {
            loadingState = null;
         }
         // Points slot 1 at the current activity's loadingState. With no activity, null is passed
         // and isLoading falls back to false.
         updateRegistration(1, loadingState);
         if (loadingState != null) {
            isLoading = loadingState.get();
         } else {
            isLoading = false;
         }
      } else {
         isLoading = false;
      }
      if ((dirtyFlags & 8L) != 0L) {
         // Bit 8 comes only from invalidateAll, so the loading binding is forced expanded on a
         // full rebind and not on later state flips.
         loading.setExpanded(true);
      }
      if (loadingDirty != 0L) {
         loading.setLoading(isLoading);
      }
      executeBindingsOn(loading);
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized (this) {
         if (mDirtyFlags != 0L) {
            return true;
         }
      }
      if (loading.hasPendingBindings()) {
         return true;
      }
      return false;
   }

   @Override
   public final void invalidateAll() {
      synchronized (this) {
         mDirtyFlags = 8L;
      }
      loading.invalidateAll();
      requestRebind();
   }

   @Override
   protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Slot 0 is the included loading binding (bit 1) and slot 1 the loading state (bit 2), and
      // only fieldId 0 marks anything. For example, loadingState turning true reports slot 1 with
      // fieldId 0, which sets bit 2, so the next pass calls setLoading(true) without calling
      // setExpanded.
      if (localFieldId != 0) {
         boolean changed = false;
         if (localFieldId != 1) {
            return false;
         }
         ObservableBoolean loadingState = (ObservableBoolean) object;
         if (fieldId == 0) {
            synchronized (this) {
               mDirtyFlags |= 2L;
               changed = true;
            }
         }
         return changed;
      }
      LoadingBinding header = (LoadingBinding) object;
      return onChangeModel(fieldId);
   }

   public final boolean onChangeModel(int fieldId) {
      if (fieldId == 0) {
         synchronized (this) {
            mDirtyFlags |= 1L;
            return true;
         }
      }
      return false;
   }

   @Override
   public final void setLifecycleOwner(LifecycleOwner owner) {
      super.setLifecycleOwner(owner);
      loading.setLifecycleOwner(owner);
   }

   @Override
   public final boolean setVariable(int variableId, Object variable) {
      // Accepts no variable through this generic path, so the activity field is never assigned
      // here.
      return false;
   }
}
