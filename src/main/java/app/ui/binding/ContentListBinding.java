/*
 * Binds a two-list screen to a ListViewModel: items feeds the top list, otherItems feeds the
 * bottom list and decides whether it is visible, and a header tap is forwarded to the view model's
 * clickEvent. Setters and change callbacks only set bits in mDirtyFlags. e() later takes and
 * clears those bits under the lock and redraws just the parts whose bits are set. Bit 1 marks
 * items, bit 2 otherItems, bit 4 a new view model and bit 8 a full rebind from k().
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import app.callbacks.ClickHandler;
import app.callbacks.ClickListener;
import app.ui.cars.DropdownStyle;
import list.ListViewModel;
import app.binding.ViewBindings;
import app.ui.adapters.ViewBindingAdapter;

public final class ContentListBinding extends RecyclerListBinding implements ClickHandler {
   /**
    * Pairs four layout view ids with slots 4 to 7 of the binding array. Slots 0 to 3 hold the
    * root, listBottom, header and listTop, which the private constructor casts.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public long mDirtyFlags = -1L;
   public final ClickListener mCallback198;

   static {
      sViewsWithIds.put(2131296282, 4);
      sViewsWithIds.put(2131296281, 5);
      sViewsWithIds.put(2131296273, 6);
      sViewsWithIds.put(2131296274, 7);
   }

   public ContentListBinding(View view) {
      this(view, W.p.m(view, 8, null, sViewsWithIds));
   }

   // Takes the views mapped from the layout so they can be handed to the superclass.
   private ContentListBinding(View view, Object[] bindings) {
      super(null, view, (RecyclerView) bindings[3], (RecyclerView) bindings[1], (ImageView) bindings[2]);
      ConstraintLayout contentLayout = (ConstraintLayout) bindings[6];
      ConstraintLayout footerLayout = (ConstraintLayout) bindings[7];
      Toolbar toolbar = (Toolbar) bindings[5];
      AppBarLayout appBarLayout = (AppBarLayout) bindings[4];
      listTop.setTag(null);
      listBottom.setTag(null);
      header.setTag(null);
      ((CoordinatorLayout) bindings[0]).setTag(null);
      s(view);
      mCallback198 = new ClickListener(this, 1);
      k();
   }

   @Override
   public final void _internalCallbackOnClick(int sourceId) {
      // The view model is read at click time, so a tap before setViewModel, or after it is set to
      // null, does nothing. sourceId is ignored because only the header is given this callback.
      ListViewModel viewModel = this.mViewModel;
      if (viewModel != null) {
         viewModel.clickEvent.k(null);
      }
   }

   @Override
   public final void e() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      ListViewModel viewModel = this.mViewModel;
      boolean hasOtherItems = false;
      List items;
      List otherItems;
      // 0xd is bits 1, 4 and 8 (top list) and 0xe is bits 2, 4 and 8 (bottom list). For example, a
      // change in otherItems alone sets bit 2, so 0xe matches, 0xd does not, and listTop is left
      // untouched.
      if ((0xfL & dirtyFlags) != 0L) {
         if ((dirtyFlags & 0xdL) != 0L) {
            androidx.lifecycle.LiveData itemsData;
            if (viewModel != null) {
               itemsData = viewModel.items;
            } else {
               itemsData = null;
            }
            t(0, itemsData);
            if (itemsData != null) {
               items = (List) itemsData.getValue();
            } else {
               items = null;
            }
         } else {
            items = null;
         }
         if ((dirtyFlags & 0xeL) != 0L) {
            androidx.lifecycle.LiveData otherItemsData;
            if (viewModel != null) {
               otherItemsData = viewModel.otherItems;
            } else {
               otherItemsData = null;
            }
            t(1, otherItemsData);
            if (otherItemsData != null) {
               otherItems = (List) otherItemsData.getValue();
            } else {
               otherItems = null;
            }
            // A null or empty otherItems leaves hasOtherItems false, so listBottom is hidden but
            // is still handed that list.
            if ((otherItems != null ? otherItems.size() : 0) > 0) {
               hasOtherItems = true;
            }
         } else {
            otherItems = null;
         }
      } else {
         otherItems = null;
         items = null;
      }
      if ((0xdL & dirtyFlags) != 0L) {
         ViewBindings.bindScrollableList(listTop, items);
      }
      if ((dirtyFlags & 0xeL) != 0L) {
         ViewBindingAdapter.setVisible(listBottom, hasOtherItems);
         ViewBindings.bindStyledList(listBottom, otherItems, null, DropdownStyle.SpanLikeCenter);
      }
      // The header listener is attached only on a pass with bit 8, that is after k(), not on every
      // data change.
      if ((dirtyFlags & 8L) != 0L) {
         header.setOnClickListener(mCallback198);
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
         // Assigns rather than ORs. This is enough because bit 8 falls inside both list masks and
         // forces every part to rebind.
         mDirtyFlags = 8L;
      }
      p();
   }

   @Override
   public final boolean n(int localFieldId, int fieldId, Object object) {
      // Slot 0 is the items LiveData and slot 1 is otherItems, matching the slots passed to t() in
      // e(). Only fieldId 0 marks a slot dirty, and unknown slots return false.
      if (localFieldId != 0) {
         boolean changed = false;
         if (localFieldId != 1) {
            return false;
         }
         androidx.lifecycle.LiveData otherItemsData = (androidx.lifecycle.LiveData) object;
         if (fieldId == 0) {
            synchronized (this) {
               mDirtyFlags |= 2L;
               changed = true;
            }
         }
         return changed;
      }
      androidx.lifecycle.LiveData itemsData = (androidx.lifecycle.LiveData) object;
      return onChangeModelItems(fieldId);
   }

   /** The generated variable setter: the screen's view model, rebound at once. */
   @Override
   public void setViewModel(ListViewModel viewModel) {
      this.mViewModel = viewModel;
      synchronized (this) {
         // There is no comparison with the previous model, so setting the same one again still
         // rebinds both lists.
         mDirtyFlags |= 4L;
      }
      p();
   }

   public final boolean onChangeModelItems(int fieldId) {
      if (fieldId == 0) {
         synchronized (this) {
            mDirtyFlags |= 1L;
            return true;
         }
      }
      return false;
   }
}
