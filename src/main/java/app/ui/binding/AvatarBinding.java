/*
 * Abstract data-binding holder for an avatar row: the constructor keeps the root ConstraintLayout,
 * an icon, a ShapeableImageView avatar, a badge and two text views in final fields, and viewData
 * carries the CarView that a concrete subclass binds to them.
 */
package app.ui.binding;

import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

import app.car.db.CarView;

public abstract class AvatarBinding extends ViewDataBinding {
   public static final int NONE;
   public CarView viewData;
   public final ConstraintLayout rootLayout;
   public final ImageView iconView;
   public final ShapeableImageView avatarImage;
   public final ImageView badgeView;
   public final TextView nameText;
   public final TextView subtitleText;

   static {
      NONE = 0;
   }

   public AvatarBinding(
      Object bindingComponent,
      View view,
      ConstraintLayout rootLayoutView,
      ImageView iconViewView,
      ShapeableImageView avatarImageView,
      ImageView badgeViewView,
      TextView nameTextView,
      TextView subtitleTextView
   ) {
      // ViewDataBinding's third argument is the local field count, so 0 reserves no slots for
      // observed fields.
      super(bindingComponent, view, 0);
      this.rootLayout = rootLayoutView;
      this.iconView = iconViewView;
      this.avatarImage = avatarImageView;
      this.badgeView = badgeViewView;
      this.nameText = nameTextView;
      this.subtitleText = subtitleTextView;
   }
}
