/*
 * Declares the abstract binding for a player control row with previous, play and next images and a
 * close button, plus a track and a playing flag. The two abstract setters are how a concrete
 * subclass receives those values. The constructor only stores the final views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.carinfo.DashboardViewModel;

public abstract class PlayerControlsBinding extends bindingbase.BindingUtils {
   public boolean mIsPlaying;
   public DashboardViewModel mTrack;
   public final ConstraintLayout root;
   public final ImageView prevButton;
   public final ImageView playButton;
   public final ImageView nextButton;
   public final Button closeButton;

   public PlayerControlsBinding(Object bindingComponent, View view, ConstraintLayout root, ImageView prevButton, ImageView playButton, ImageView nextButton, Button closeButton) {
      super(bindingComponent, view, 0);
      this.root = root;
      this.prevButton = prevButton;
      this.playButton = playButton;
      this.nextButton = nextButton;
      this.closeButton = closeButton;
   }

   public abstract void setTrack(DashboardViewModel track);

   public abstract void setPlaying(boolean isPlaying);
}
