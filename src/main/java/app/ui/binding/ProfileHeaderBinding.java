/*
 * Declares the abstract binding for a profile header: avatar, background and icon images, a
 * shapeable image, a progress bar, and title and subtitle texts, with a PhotoItem slot that
 * nothing here assigns. The constructor only stores the final view references, and the static
 * block fixes DEFAULT_FLAGS at 0.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

import app.ui.edit.PhotoItem;

public abstract class ProfileHeaderBinding extends bindingbase.BindingUtils {
   public static final int DEFAULT_FLAGS;
   public PhotoItem mViewModel;
   public final ConstraintLayout root;
   public final ImageView avatar;
   public final ImageView background;
   public final ProgressBar progress;
   public final TextView title;
   public final ImageView icon;
   public final ShapeableImageView image;
   public final TextView subtitle;

   static {
      DEFAULT_FLAGS = 0;
   }

   public ProfileHeaderBinding(Object bindingComponent, View view, ConstraintLayout root, ImageView avatar, ImageView background, ProgressBar progress, TextView title, ImageView icon, ShapeableImageView image, TextView subtitle) {
      super(bindingComponent, view, 2);
      this.root = root;
      this.avatar = avatar;
      this.background = background;
      this.progress = progress;
      this.title = title;
      this.icon = icon;
      this.image = image;
      this.subtitle = subtitle;
   }
}
