/*
 * Defines the abstract binding for a screen built from a bottom navigation bar, a pinned bottom
 * sheet, a mini player and several nested bindings, plus a block of playback and sheet variables.
 * The constructor fixes every view reference once as a final field, while the variables stay
 * public and mutable. Each variable has an abstract setter, so the concrete subclass decides how a
 * value reaches the views. Nothing in this class reads the variables back.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirotor.app.util.view.PinnedBottomSheetLayout;

import java.util.List;

import app.carinfo.DashboardViewModel;
import app.car.db.VehicleProfile;

public abstract class BottomSheetLayoutBinding extends W.p {
   /**
    * No code in this class writes these slots, so they hold Java defaults (null, false or 0) until
    * a subclass or caller sets them.
    */
   public VehicleProfile mViewModel;
   public boolean mBuffering;
   public boolean mExpanded;
   public boolean mFabVisible;
   public boolean mLoading;
   public boolean mMuted;
   public boolean mPlaying;
   public boolean mRepeat;
   public boolean mShuffle;
   public int mSheetState;
   public int mNavSelection;
   public boolean mSheetOpen;
   public boolean mVisible;
   public String mTitle;
   public DashboardViewModel mTrack;
   public List mQueue;
   public final BottomNavigationView bottomNav;
   public final ImageView artwork;
   public final BottomSheetBinding2 playerControls;
   public final LoadingBinding content;
   public final FrameLayout miniPlayer;
   public final PlayerControlsBinding miniControls;
   public final FrameLayout sheetContainer;
   public final PinnedBottomSheetLayout sheetLayout;
   public final LogBookSheetBinding viewModel;

   /**
    * Only stores the references it is handed and does not touch the views or check for null, so a
    * nested binding passed as null stays null for the life of the object.
    */
   public BottomSheetLayoutBinding(Object bindingComponent, View view, BottomNavigationView bottomNav, ImageView artwork, BottomSheetBinding2 playerControls, LoadingBinding content, FrameLayout miniPlayer, PlayerControlsBinding miniControls, FrameLayout sheetContainer, PinnedBottomSheetLayout sheetLayout, LogBookSheetBinding viewModel) {
      super(bindingComponent, view, 4);
      this.bottomNav = bottomNav;
      this.artwork = artwork;
      this.playerControls = playerControls;
      this.content = content;
      this.miniPlayer = miniPlayer;
      this.miniControls = miniControls;
      this.sheetContainer = sheetContainer;
      this.sheetLayout = sheetLayout;
      this.viewModel = viewModel;
   }

   public abstract void clearState();

   public abstract void setTrack(DashboardViewModel track);

   public abstract void setBuffering(boolean buffering);

   public abstract void setExpanded(boolean expanded);

   public abstract void setFabVisible(boolean fabVisible);

   public abstract void setTitle(String title);

   public abstract void setQueue(List<Object> queue);

   public abstract void setLoading(boolean loading);

   public abstract void setMuted(boolean muted);

   public abstract void setProgress(int progress);

   public abstract void setDuration(int duration);

   public abstract void setPlaying(boolean playing);

   public abstract void setRepeat(boolean repeat);

   public abstract void setShuffle(boolean shuffle);

   public abstract void setViewModel(VehicleProfile viewModel);

   public abstract void setSheetOpen(boolean sheetOpen);

   public abstract void setVisible(boolean visible);
}
