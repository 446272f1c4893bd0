/*
 * Binds a clickable list row made of an image, a title and a subtitle, with no variables. The
 * constructor maps four views, clears their tags and calls k(), which sets bit 2. The next e()
 * pass then installs the row click listener and resets the image and both texts with 0 and null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.ClickHandler;
import app.callbacks.ClickListener;
import text.TextBindingAdapter;
import app.ui.adapters.ViewBindingAdapter;

public final class SimpleItemBinding extends W.p implements ClickHandler {
   public final ConstraintLayout root;
   public final ImageView image;
   public final TextView title;
   public final TextView subtitle;
   public long mDirtyFlags;
   public final ClickListener mCallback199;

   public SimpleItemBinding(View view) {
      this(view, W.p.m(view, 4, null, null));
   }

   // Takes the views mapped from the layout so they can be assigned after the superclass call.
   private SimpleItemBinding(View view, Object[] bindings) {
      super(null, view, 0);
      root = (ConstraintLayout) bindings[0];
      image = (ImageView) bindings[1];
      // The array order differs from the field order: slot 3 is the title and slot 2 the subtitle.
      title = (TextView) bindings[3];
      subtitle = (TextView) bindings[2];
      mDirtyFlags = -1L;
      root.setTag(null);
      image.setTag(null);
      title.setTag(null);
      subtitle.setTag(null);
      s(view);
      mCallback199 = new ClickListener(this, 1);
      k();
   }

   @Override
   public final void _internalCallbackOnClick(int sourceId) {}

   @Override
   public final void e() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      // Bits 1 and 2 both lead to the content reset, but only bit 2 attaches the click listener,
      // so the listener is set only on passes after k().
      long flagsToBind = 3L & dirtyFlags;
      if ((dirtyFlags & 2L) != 0L) {
         root.setOnClickListener(mCallback199);
      }
      if (flagsToBind != 0L) {
         ViewBindingAdapter.setSrc(image, 0, null);
         TextBindingAdapter.setText(title, null);
         TextBindingAdapter.setText(subtitle, null);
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
         mDirtyFlags = 2L;
      }
      p();
   }

   @Override
   public final boolean n(int localFieldId, int fieldId, Object object) {
      return false;
   }
}
