/*
 * Binds one List variable to a RecyclerView through the standard ViewDataBinding cycle. setItems,
 * or setVariable with id 9, stores the list, marks bit 1 and requests a rebind, and
 * executeBindings later hands the list to bindStyledList. invalidateAll marks bit 2, and the 3L
 * mask covers both bits, so either path redraws the list. The superclass is given a field count of
 * 0, so no observable fields are registered and onFieldChange never reports a change.
 */
package app.ui.binding;

import androidx.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.binding.ViewBindings;

public final class ItemListBinding extends ViewDataBinding {
   public List mItems;
   /**
    * Starts at 0 because the constructor does not invalidate, so hasPendingBindings is false until
    * setItems or invalidateAll runs.
    */
   public long mDirtyFlags;
   public final ConstraintLayout root;
   public final RecyclerView recyclerView;

   public ItemListBinding(Object bindingComponent, View view, ConstraintLayout root, RecyclerView recyclerView) {
      super(bindingComponent, view, 0);
      this.root = root;
      this.recyclerView = recyclerView;
   }

   public static ItemListBinding inflate(LayoutInflater inflater) {
      DataBindingComponent component = DataBindingUtil.getDefaultComponent();
      return (ItemListBinding) inflateInternal(inflater, 2131493004, null, false, null);
   }

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      List items = this.mItems;
      if ((dirtyFlags & 3L) != 0L) {
         ViewBindings.bindStyledList(recyclerView, items, Boolean.TRUE, null);
      }
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized (this) {
         if (mDirtyFlags == 0L) {
            return false;
         }
      }
      return true;
   }

   @Override
   public final void invalidateAll() {
      synchronized (this) {
         mDirtyFlags = 2L;
      }
      requestRebind();
   }

   @Override
   protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   public final void setItems(List items) {
      this.mItems = items;
      synchronized (this) {
         mDirtyFlags |= 1L;
      }
      notifyPropertyChanged(9);
      requestRebind();
   }

   /** The generated variable setter: variable 9 is the mItems. */
   @Override
   public boolean setVariable(int variableId, Object variable) {
      if (variableId != 9) {
         return false;
      }
      // The cast is unchecked, so a value that is not a List fails with ClassCastException, while
      // null passes the cast and is stored.
      setItems((List) variable);
      return true;
   }
}
