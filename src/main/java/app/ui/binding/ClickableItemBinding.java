/*
 * Binds one ItemState to a clickable row: the title shows the item's title, text and icon colors
 * depend on whether the item is selected, and handleCallback passes the item to its handler's
 * onItemClick while a ClickListener built with this binding is set on the root layout. setVariable
 * stores the item and sets dirty bit 1, invalidateAll sets bit 2, and executeBindings takes and
 * clears the bits under the lock before writing the views. The listener is attached only on a
 * bit-2 pass, while text, color and icon are rewritten when bit 1 or 2 is set.
 */
package app.ui.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.adapters.ViewBindingAdapter;
import app.callbacks.ItemHandler;
import app.callbacks.ClickHandler;
import app.callbacks.ClickListener;
import app.ui.menu.ItemState;

public final class ClickableItemBinding extends ViewDataBinding
   implements ClickHandler {
   public static final int NONE;
   public ItemState item;
   public final ConstraintLayout rootLayout;
   public final TextView titleText;
   public final ImageView iconView;
   public long dirtyFlags;
   public final ClickListener clickHandler;

   static {
      NONE = 0;
   }

   public ClickableItemBinding(View view) {
      // mapBindings looks up 3 views from the root; the private constructor reads index 0 as the
      // root layout, 1 as the icon and 2 as the title.
      this(view, mapBindings(null, view, 3, null, null));
   }

   private ClickableItemBinding(View view, Object[] bindings) {
      super(null, view, 0);
      this.rootLayout = (ConstraintLayout)bindings[0];
      this.titleText = (TextView)bindings[2];
      this.iconView = (ImageView)bindings[1];
      // Starts at -1, every bit set, until invalidateAll below replaces it with 2.
      this.dirtyFlags = -1L;
      this.rootLayout.setTag(null);
      this.titleText.setTag(null);
      this.iconView.setTag(null);
      setRootTag(view);
      this.clickHandler = new ClickListener(this, 1);
      invalidateAll();
   }

   @Override
   public final void handleCallback(int id) {
      ItemState itemValue = this.item;
      if (itemValue != null) {
         ItemHandler handler = itemValue.handler;
         if (handler != null) {
            handler.onItemClick(itemValue);
         }
      }

   }

   @Override
   public final void executeBindings() {
      long flags;
      synchronized(this) {
         flags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      ItemState item = this.item;
      Integer iconRes = null;
      CharSequence title = null;
      int textColor = 0;
      long changed = flags & 3L;
      int iconColorRes;
      boolean iconVisible;
      if (changed != 0L) {
         boolean selected;
         if (item != null) {
            iconRes = item.iconResId;
            selected = item.selected;
            title = item.title;
         } else {
            title = null;
            selected = false;
         }

         if (changed != 0L) {
            flags |= selected ? 40L : 20L;
         }

         // The icon shows only when the item carries an icon resource; a null item or a null
         // iconResId hides it.
         iconVisible = iconRes != null;
         // selected items use the highlight color for text and icon
         iconColorRes = 2131034145;
         TextView titleText = this.titleText;
         // Example: selected true gives color resource 2131034168 for both text and icon; selected
         // false gives 2131034145 for both.
         textColor = selected ? getColorFromResource(titleText, 2131034168) : getColorFromResource(titleText, 2131034145);
         if (selected) {
            iconColorRes = 2131034168;
         }
      } else {
         iconRes = null;
         iconVisible = false;
         iconColorRes = 0;
      }

      // Only an invalidateAll pass (bit 2) attaches the listener; bit 1 from setVariable alone
      // skips it, since the listener object is final and never changes.
      if ((2L & flags) != 0L) {
         this.rootLayout.setOnClickListener(this.clickHandler);
      }

      if ((flags & 3L) != 0L) {
         TextViewBindingAdapter.setText(this.titleText, title);
         this.titleText.setTextColor(textColor);
         ViewBindingAdapter.setVisible(this.iconView, iconVisible);
         ViewBindingAdapter.setIcon(this.iconView, iconRes, iconColorRes);
      }

   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         return this.dirtyFlags != 0L;
      }
   }

   @Override
   public final void invalidateAll() {
      synchronized(this) {
         this.dirtyFlags = 2L;
      }

      requestRebind();
   }

   @Override
   protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Returns false because this binding was built with a local field count of 0 and observes no
      // fields.
      return false;
   }

   /** Lets the row's view holder ask for a rebind once it set the item. */
   @Override
   public void requestRebind() {
      super.requestRebind();
   }

   /** The generated variable setter: variable 8 is the item. */
   @Override
   public boolean setVariable(int variableId, Object variable) {
      // Any other id returns false and leaves the item and flags untouched.
      if (variableId != 8) {
         return false;
      }
      this.item = (ItemState) variable;
      synchronized (this) {
         dirtyFlags |= 1L;
      }
      notifyPropertyChanged(8);
      super.requestRebind();
      return true;
   }
}
