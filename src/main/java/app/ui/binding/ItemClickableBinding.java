/*
 * Binds an ItemState to a row: a title with an optional text colour, an optional tinted icon whose
 * presence also shows the separator, and a root that is clickable only when the item has a
 * handler. setVariable with id 8 stores the item and sets bit 1, and invalidateAll sets bit 2.
 * executeBindings applies every view when either bit is set. A root click comes back through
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

public final class ItemClickableBinding extends ViewDataBinding implements ClickHandler {
    public static final int NO_VIEW_IDS;
    public final ConstraintLayout rootLayout;
    public final TextView titleText;
    public final ImageView iconImage;
    public final View separator;
    public ItemState item;
    public final ClickListener rootListener;
    public long dirtyStatus;
    public ItemClickableBinding(View root) {
        super(null, root, 0);
        // The four views come back by index: 0 root, 1 icon, 2 separator, 3 title.
        final Object[] views = mapBindings(null, root, 4, null, null);

        this.rootLayout = (ConstraintLayout) views[0];
        this.titleText = (TextView) views[3];
        this.iconImage = (ImageView) views[1];
        this.separator = (View) views[2];
        // -1 is replaced by 2 when invalidateAll runs at the end of the constructor.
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
        // There is one listener, so index is not checked; a null item or handler makes the click
        // do nothing.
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
        // A null item leaves every value at its default: no title, icon and separator hidden, root
        // neither clickable nor focusable.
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
            // Example: iconResId set and handler null shows the icon and separator, while the root
            // stays neither focusable nor clickable.
            iconVisible = itemIconResId != null;
            clickable = handler != null;
        }
        if (flags != 0L) {
            this.rootLayout.setFocusable(clickable);
            final View view = this.rootLayout;
            view.setOnClickListener(this.rootListener);
            // setClickable has to follow setOnClickListener, because Android's setOnClickListener
            // makes a non-clickable view clickable; this later call restores false when the item
            // has no handler.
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
      // Other ids return false so the caller knows this binding does not own them; a value of
      // another type throws ClassCastException at the cast.
      if (variableId != 8) {
         return false;
      }
      this.item = (ItemState) variable;
      synchronized (this) {
         // Bit 1 is enough because executeBindings tests bits 1 and 2 together.
         dirtyStatus |= 1L;
      }
      notifyPropertyChanged(8);
      super.requestRebind();
      return true;
   }
}
