/*
 * Holds the lock/unlock screen's container and its included loading binding, and passes binding
 * work on to that include. It observes nothing itself: onFieldChange always returns false, and its
 * own dirtyFlags only mark that a pass is due.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Binding of the lock/unlock screen's layout (remote_commands_activity): a container with the
 * included loading overlay. The layout mapper builds it from the mapped views.
 */
public final class RemoteCommandsActivityBinding extends W.p {
   public static final N4.c_2 sIncludes = new N4.c_2(2);
   public long dirtyFlags;
   public final FrameLayout container;
   public final LoadingBinding loading;

   static {
      sIncludes.p(0, new String[]{"loading"}, new int[]{1}, new int[]{com.prirotor.app.R.layout.loading});
   }

   public RemoteCommandsActivityBinding(Object bindingComponent, View view, FrameLayout container, LoadingBinding loading) {
      super(bindingComponent, view, 0);
      this.container = container;
      this.loading = loading;
   }

   @Override
   protected void executeBindings() {
      // Clears its own flag, then binds the include at once in this same pass rather than waiting
      // for the include's own rebind.
      synchronized (this) {
         dirtyFlags = 0L;
      }
      if (loading != null) {
         executeBindingsOn(loading);
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         if (dirtyFlags != 0L) {
            return true;
         }
      }
      // Also pending while the include has work, so the screen doesn't count as bound until the
      // loading overlay is.
      return loading != null && loading.hasPendingBindings();
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         dirtyFlags = 1L;
      }
      // Invalidating the include marks its views for the next pass too.
      if (loading != null) {
         loading.invalidateAll();
      }
      requestRebind();
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }
}
