/*
 * Shows an ItemState as a row with a title in an optional text colour and an optional tinted icon;
 * the separator is shown together with the icon. The root is clickable only when the item has a
 * handler. setVariable with id 8 stores the item and sets dirty bit 1, and invalidateAll sets bit
 * 2. Either bit makes executeBindings apply every view. A click on the root goes through
 * handleCallback to the item's handler.
 */
package app.ui.binding;

import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.ItemHandler;
import app.callbacks.ClickHandler;
import app.callbacks.ClickListener;
import app.ui.menu.ItemState;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.ui.adapters.ViewBindingAdapter;

public final class ItemCompactBinding extends ViewDataBinding implements ClickHandler {
    public static final int NO_VIEW_IDS;
    public final ConstraintLayout rootLayout;
    public final TextView titleText;
    public final ImageView iconImage;
    public final View separator;
    public ItemState item;
    public final ClickListener rootListener;
    public long dirtyStatus;
    public ItemCompactBinding(View root) {
        super(null, root, 0);
        // Index 0 is the root, 1 the icon, 2 the separator and 3 the title.
        final Object[] views = mapBindings(null, root, 4, null, null);

        this.rootLayout = (ConstraintLayout) views[0];
        this.titleText = (TextView) views[3];
        this.iconImage = (ImageView) views[1];
        this.separator = (View) views[2];
        // invalidateAll at the end of the constructor overwrites this -1 with 2.
        this.dirtyStatus = -1L;
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.iconImage.setTag(null);
        this.separator.setTag(null);
        setRootTag(root);
        this.rootListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void handleCallback(int index) {
        // With a single listener the index needs no check; a click with a null item or handler
        // does nothing.
        final ItemState model = this.item;
        if (model != null) {
            final ItemHandler handler = model.handler;
            if (handler != null) {
                handler.onItemClick(model);
            }
        }
    }

    @Override
    public final void executeBindings() {
        long localStatus = 0;
        synchronized (this) {
            localStatus = this.dirtyStatus;
            this.dirtyStatus = 0L;
        }
        // With no item every value stays at its default: no title, no icon or separator, a root
        // that is neither clickable nor focusable.
        final ItemState model = this.item;
        Integer itemTextColor = null;
        CharSequence itemTitle = null;
        boolean iconVisible = false;
        Integer itemIconTint = null;
        boolean clickable = false;
        Integer itemIconResId = null;
        ItemHandler handler = null;
        final long flags = localStatus & 3L;
        if (flags != 0L) {
            if (model != null) {

                itemTextColor = model.textColor;
                itemIconTint = model.iconTint;
                itemTitle = model.title;
                handler = model.handler;
                itemIconResId = model.iconResId;
            }
            // Example: a handler with no iconResId makes the root clickable and focusable while
            // the icon and separator stay hidden.
            iconVisible = itemIconResId != null;
            clickable = handler != null;
        }
        if (flags != 0L) {
            this.rootLayout.setFocusable(clickable);
            final View view = this.rootLayout;
            view.setOnClickListener(this.rootListener);
            // Android's setOnClickListener turns a non-clickable view clickable, so this call must
            // come after it to put false back when there is no handler.
            view.setClickable(clickable);
            TextViewBindingAdapter.setText(this.titleText, itemTitle);
            ViewBindingAdapter.setTextColor(this.titleText, itemTextColor);
            ViewBindingAdapter.setVisible(this.iconImage, iconVisible);
            ViewBindingAdapter.setImage(this.iconImage, itemIconResId, itemIconTint);
            ViewBindingAdapter.setVisible(this.separator, iconVisible);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyStatus != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyStatus = 2L;
        }
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int field, Object object, int index) {
        return false;
    }

    static {
        NO_VIEW_IDS = 0;
    }

   /** Lets the row's view holder ask for a rebind once it set the item. */
   @Override
   public void requestRebind() {
      super.requestRebind();
   }

   /** The generated variable setter: variable 8 is the item. */
   @Override
   public boolean setVariable(int variableId, Object variable) {
      // Returning false for other ids tells the caller the variable is not this binding's; a value
      // that is not an ItemState fails the cast with ClassCastException.
      if (variableId != 8) {
         return false;
      }
      this.item = (ItemState) variable;
      synchronized (this) {
         // executeBindings tests bits 1 and 2 together, so setting bit 1 is enough to refresh
         // every view.
         dirtyStatus |= 1L;
      }
      notifyPropertyChanged(8);
      super.requestRebind();
      return true;
   }
}
