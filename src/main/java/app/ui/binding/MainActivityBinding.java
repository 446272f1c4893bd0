package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.prirotor.app.app.MainActivity;

/**
 * Binding for the main activity layout with one included header named loading. Pending work is a
 * bitmask in mDirtyFlags, always read and written while holding this object's lock.
 */
public final class MainActivityBinding extends BaseBinding {
   public static final N4.c_2 sIncludes = new N4.c_2(4);
   public static final SparseIntArray sViewsWithIds;
   public long mDirtyFlags;

   static {
      sIncludes.p(0, new String[]{"loading"}, new int[]{1}, new int[]{2131492939});
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(2131296614, 2);
      sViewsWithIds.put(2131296843, 3);
   }

   public MainActivityBinding(Object bindingComponent, View view, CoordinatorLayout coordinatorLayout, DrawerLayout drawerLayout, HeaderBinding loading, NavigationView navigationView) {
      super(bindingComponent, view, coordinatorLayout, drawerLayout, loading, navigationView);
   }

   @Override
   public final void e() {
      long dirtyFlags;
      // Take the flags and clear them under the lock, so bits set while the rest of this method
      // runs are kept for the next pass instead of lost.
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      MainActivity activity = this.activity;
      // bits 2, 4 and 8: the activity or its loading state changed
      long loadingDirty = 0xeL & dirtyFlags;
      boolean isLoading;
      if (loadingDirty != 0L) {
         W.f_2 loadingState;
         if (activity != null) {
            loadingState = activity.loadingState;
         } else {
            loadingState = null;
         }
         u(1, loadingState);
         if (loadingState != null) {
            isLoading = loadingState.b;
         } else {
            isLoading = false;
         }
      } else {
         isLoading = false;
      }
      // Only k() sets bit 8, so the header is expanded once per full reset, not on every loading
      // change.
      if ((dirtyFlags & 8L) != 0L) {
         loading.setExpanded(true);
      }
      if (loadingDirty != 0L) {
         loading.setLoading(isLoading);
      }
      // The included header is handed on every time, even when no bit here was set.
      loading.f();
   }

   @Override
   public final boolean i() {
      synchronized (this) {
         // Pending bits here or in the included header both count as work to do.
         if (mDirtyFlags != 0L) {
            return true;
         }
      }
      if (loading.i()) {
         return true;
      }
      return false;
   }

   @Override
   public final void k() {
      synchronized (this) {
         // This replaces the mask rather than adding to it. Bit 8 lies inside the 0xe mask in e(),
         // so the reset still refreshes the loading state.
         mDirtyFlags = 8L;
      }
      loading.k();
      p();
   }

   @Override
   public final boolean n(int localFieldId, int fieldId, Object object) {
      // localFieldId 0 is the included header (bit 1) and 1 is the loading state (bit 2). Any
      // other id or a nonzero fieldId reports no change.
      if (localFieldId != 0) {
         boolean changed = false;
         if (localFieldId != 1) {
            return false;
         }
         W.f_2 loadingState = (W.f_2) object;
         if (fieldId == 0) {
            synchronized (this) {
               mDirtyFlags |= 2L;
               changed = true;
            }
         }
         return changed;
      }
      HeaderBinding header = (HeaderBinding) object;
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
   public final void r(androidx.lifecycle.t_2 owner) {
      super.r(owner);
      loading.r(owner);
   }
}
