/*
 * Turns a layout resource id plus an inflated root view into the matching ViewDataBinding object
 * for the app's layouts. INTERNAL_LAYOUT_ID_LOOKUP first maps the resource id to a local constant
 * from 1 to 44. getDataBinder then checks the root view's tag against the one string expected for
 * that layout, and either builds the binding or throws. Some layouts are built by a one-argument
 * constructor. Others are built inline: MapperSupport.mapBindings gathers child views and included
 * bindings into an array, which is cast slot by slot and passed to a constructor; child tags are
 * then cleared, included bindings are attached, the root is tagged and invalidateAll runs.
 * collectDependencies supplies three further mappers, and the array overload, getLayoutId and
 * convertBrIdToString resolve no binding, id or name themselves.
 */
package com.prirotor.app;

import app.ui.binding.BottomSheetBinding;
import app.ui.binding.ButtonPairBinding;
import app.ui.binding.CarDetailFragmentBinding;
import app.ui.binding.CarDetailsBinding;
import app.ui.binding.BottomSheetBinding2;
import app.ui.binding.CarListFragmentBinding;
import app.ui.binding.ClickableItemBinding;
import app.ui.binding.ContentListBinding;
import app.ui.binding.DetailBinding;
import app.ui.binding.DrawerHeaderBinding;
import app.ui.binding.FilterFormBinding;
import app.ui.binding.FilterSpinnerBinding;
import app.ui.binding.GalleryItemBinding;
import app.ui.binding.GalleryPagerBinding;
import app.ui.binding.HeaderBinding;
import app.ui.binding.HelpFragmentBinding2;
import app.ui.binding.InitFragmentBinding2;
import app.ui.binding.InspectionDetailBinding;
import app.ui.binding.IntroTextItemBinding;
import app.ui.binding.ItemCardBinding;
import app.ui.binding.ItemClickableBinding;
import app.ui.binding.ItemCompactBinding;
import app.ui.binding.ItemDetailBinding;
import app.ui.binding.ItemIndexedBinding;
import app.ui.binding.ItemListBinding;
import app.ui.binding.ListScreenBinding;
import app.ui.binding.LoadingBinding;
import app.ui.binding.LogBookSheetBinding;
import app.ui.binding.LoginFragmentBinding;
import app.ui.binding.MainActivityBinding;
import app.ui.binding.MainSheetBinding;
import app.ui.binding.PlayerControlsBinding;
import app.ui.binding.PhotoItemBinding;
import app.ui.binding.PukFragmentBinding;
import app.ui.binding.ProfileCardBinding;
import app.ui.binding.RefreshListBinding2;
import app.ui.binding.RefreshSettingsBinding;
import app.ui.binding.RemoteCommandsActivityBinding;
import app.ui.binding.ReservationItemBinding;
import app.ui.binding.SwitchRowBinding2;
import app.ui.binding.SimpleItemBinding;
import app.ui.binding.SpinnerItemBinding;
import app.ui.binding.SwitchRowBinding;
import app.ui.binding.TextFieldBinding;
import app.ui.binding.TitleTextBinding;
import app.ui.binding.ToggleRowBinding;
import app.ui.binding.TripItemBinding;
import app.ui.binding.TripLinkBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.MapperSupport;
import androidx.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.prirotor.app.util.view.PinnedBottomSheetLayout;

import it.xabaras.android.viewpagerindicator.widget.ViewPagerIndicator2;

import java.util.ArrayList;
import java.util.List;

import callback.CheckedListener;

/**
 * Holds no instance state; every lookup reads the static table filled once when the class
 * initialises, so any number of instances behave the same.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local layout numbers run from 1 to 44 with no gaps or repeats, and none is 0. That matters
   * because SparseIntArray.get returns 0 for a missing key, so the > 0 test in getDataBinder can
   * tell an unmapped layout from a mapped one. Adding a layout takes a new constant, a put in the
   * static block and a matching case in the switch.
   */
  private static final int LAYOUT_ABOUTFRAGMENT = 1;

  private static final int LAYOUT_ABOUTMENUITEM = 2;

  private static final int LAYOUT_AGREEMENTITEM = 3;

  private static final int LAYOUT_BOTTOMSHEET = 4;

  private static final int LAYOUT_CARDETAILFRAGMENT = 5;

  private static final int LAYOUT_CARDETAILS = 6;

  private static final int LAYOUT_CARITEM = 7;

  private static final int LAYOUT_CARSETTINGSFRAGMENT = 8;

  private static final int LAYOUT_CARSFRAGMENT = 9;

  private static final int LAYOUT_CONTACTFRAGMENT = 10;

  private static final int LAYOUT_CONTROLITEM = 11;

  private static final int LAYOUT_DASHBOARDFRAGMENT = 12;

  private static final int LAYOUT_DEFECTITEM = 13;

  private static final int LAYOUT_DEFECTSFRAGMENT = 14;

  private static final int LAYOUT_DRAWERHEADER = 15;

  private static final int LAYOUT_GALLERYFRAGMENT = 16;

  private static final int LAYOUT_GALLERYITEM = 17;

  private static final int LAYOUT_HELPFRAGMENT = 18;

  private static final int LAYOUT_INITFRAGMENT = 19;

  private static final int LAYOUT_INSPECTFRAGMENT = 20;

  private static final int LAYOUT_INTROTEXTITEM = 21;

  private static final int LAYOUT_LOADING = 22;

  private static final int LAYOUT_LOGBOOKBOTTOMSHEET = 23;

  private static final int LAYOUT_LOGBOOKHEADERITEM = 24;

  private static final int LAYOUT_LOGBOOKITEM = 25;

  private static final int LAYOUT_LOGINFRAGMENT = 26;

  private static final int LAYOUT_MAINACTIVITY = 27;

  private static final int LAYOUT_NOCARS = 28;

  private static final int LAYOUT_PHOTOITEM = 29;

  private static final int LAYOUT_POPUPWINDOWMENU = 30;

  private static final int LAYOUT_PRIVATEMODEPROMPT = 31;

  private static final int LAYOUT_PUKFRAGMENT = 32;

  private static final int LAYOUT_REMOTECOMMANDSACTIVITY = 33;

  private static final int LAYOUT_RESERVATIONITEM = 34;

  private static final int LAYOUT_RESERVATIONSFRAGMENT = 35;

  private static final int LAYOUT_SETTINGSHEADERITEM = 36;

  private static final int LAYOUT_SETTINGSTEXTITEM = 37;

  private static final int LAYOUT_SETTINGSTOGGLEITEM = 38;

  private static final int LAYOUT_SIMPLETEXTITEM = 39;

  private static final int LAYOUT_SPANLIKECENTERTEXTITEM = 40;

  private static final int LAYOUT_SPANLIKETEXTITEM = 41;

  private static final int LAYOUT_STATUSITEM = 42;

  private static final int LAYOUT_TRANSPORTMODEPROMPT = 43;

  private static final int LAYOUT_TRIPSSETTINGSDIALOG = 44;

  /**
   * The initial capacity of 44 equals the number of put calls in the static block, so the array is
   * sized for every entry from the start. The field is public and its contents can change, so any
   * put made elsewhere changes which layouts getDataBinder accepts.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(44);

  static {
    // Keys are R.layout resource ids and values are the local constants. A constant's name doesn't
    // always follow its layout's file name: car_info_bottom_sheet maps to LAYOUT_CARDETAILS and
    // no_cars to LAYOUT_NOCARS. Find a layout's case by its constant, not by the layout name.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.about_fragment, LAYOUT_ABOUTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.about_menu_item, LAYOUT_ABOUTMENUITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.agreement_item, LAYOUT_AGREEMENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet, LAYOUT_BOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.car_detail_fragment, LAYOUT_CARDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.car_info_bottom_sheet, LAYOUT_CARDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.car_item, LAYOUT_CARITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.car_settings_fragment, LAYOUT_CARSETTINGSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cars_fragment, LAYOUT_CARSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_fragment, LAYOUT_CONTACTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.control_item, LAYOUT_CONTROLITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dashboard_fragment, LAYOUT_DASHBOARDFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.defect_item, LAYOUT_DEFECTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.defects_fragment, LAYOUT_DEFECTSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.drawer_header, LAYOUT_DRAWERHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gallery_fragment, LAYOUT_GALLERYFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gallery_item, LAYOUT_GALLERYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.help_fragment, LAYOUT_HELPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.init_fragment, LAYOUT_INITFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.inspect_fragment, LAYOUT_INSPECTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.intro_text_item, LAYOUT_INTROTEXTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.loading, LAYOUT_LOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.log_book_bottom_sheet, LAYOUT_LOGBOOKBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.log_book_header_item, LAYOUT_LOGBOOKHEADERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.log_book_item, LAYOUT_LOGBOOKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_fragment, LAYOUT_LOGINFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_activity, LAYOUT_MAINACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.no_cars, LAYOUT_NOCARS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.photo_item, LAYOUT_PHOTOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_window_menu, LAYOUT_POPUPWINDOWMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.private_mode_prompt, LAYOUT_PRIVATEMODEPROMPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.puk_fragment, LAYOUT_PUKFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.remote_commands_activity, LAYOUT_REMOTECOMMANDSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reservation_item, LAYOUT_RESERVATIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reservations_fragment, LAYOUT_RESERVATIONSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_header_item, LAYOUT_SETTINGSHEADERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_text_item, LAYOUT_SETTINGSTEXTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_toggle_item, LAYOUT_SETTINGSTOGGLEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.simple_text_item, LAYOUT_SIMPLETEXTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.span_like_center_text_item, LAYOUT_SPANLIKECENTERTEXTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.span_like_text_item, LAYOUT_SPANLIKETEXTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.status_item, LAYOUT_STATUSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.transport_mode_prompt, LAYOUT_TRANSPORTMODEPROMPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trips_settings_dialog, LAYOUT_TRIPSSETTINGSDIALOG);
  }

  /**
   * Builds the binding for one root view. It translates layoutId through the table, requires a tag
   * on the view, and then in the matching case either constructs the binding or throws when the
   * tag isn't the expected one. The result is null only when layoutId has no entry in the table.
   * For example, R.layout.car_item gives 7, so a root tagged "layout/car_item_0" returns a new
   * ItemCardBinding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout id that was never put in the table, get yields 0. The method then skips the tag
    // check and the switch and reaches the final return null, so layouts that other mappers own
    // are passed over quietly.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The null-tag check runs before the switch. A mapped layout whose root has no tag therefore
      // fails with RuntimeException whatever the layout is, while a wrong non-null tag reaches its
      // case and fails there with IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case either returns or throws, so no case falls through into the next. The table
      // holds only the values 1 to 44 and each has a case, so no mapped id passes the switch
      // without a match.
      switch(localizedLayoutId) {
        case  LAYOUT_ABOUTFRAGMENT: {
          // Only the exact tag ending in _0 is accepted. Because equals is called on the literal,
          // a tag that isn't a String just fails the test and reaches the throw. String
          // concatenation puts the received tag in the message; "layout/about_fragment_1", for
          // example, would be reported verbatim.
          if ("layout/about_fragment_0".equals(tag)) {
            // In the one-argument cases the root view is the only input and all further setup
            // happens inside that constructor; nothing after it here sets dirty bits, clears tags
            // or tags the root.
            return new ContentListBinding(view);
          }
          throw new IllegalArgumentException("The tag for about_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ABOUTMENUITEM: {
          if ("layout/about_menu_item_0".equals(tag)) {
            return new SimpleItemBinding(view);
          }
          throw new IllegalArgumentException("The tag for about_menu_item is invalid. Received: " + tag);
        }
        case  LAYOUT_AGREEMENTITEM: {
          if ("layout/agreement_item_0".equals(tag)) {
            return new SwitchRowBinding(view);
          }
          throw new IllegalArgumentException("The tag for agreement_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEET: {
          if ("layout/bottom_sheet_0".equals(tag)) {
            // Asks for 9 slots, and indexes 0 to 8 are each read exactly once below. Slots 5 to 8
            // are cast to binding classes, so they hold included bindings; the others hold views.
            // If a slot holds an object of another type, its cast throws ClassCastException.
            Object[] bindings = MapperSupport.mapBindings(view, 9, MainSheetBinding.sIncludes, null);
            BottomNavigationView bottomNavigation = (BottomNavigationView) bindings[4];
            ImageView sheetImage = (ImageView) bindings[1];
            BottomSheetBinding2 carInfoSheet = (BottomSheetBinding2) bindings[5];
            LoadingBinding loading = (LoadingBinding) bindings[7];
            FrameLayout topContainer = (FrameLayout) bindings[2];
            PlayerControlsBinding noCars = (PlayerControlsBinding) bindings[8];
            FrameLayout bottomContainer = (FrameLayout) bindings[3];
            PinnedBottomSheetLayout sheetLayout = (PinnedBottomSheetLayout) bindings[0];
            LogBookSheetBinding logBookSheet = (LogBookSheetBinding) bindings[6];
            // The arguments follow the constructor's parameter order, not slot order: slot 4 comes
            // first and slot 0 is ninth. When a slot or parameter changes, both sides must be kept
            // in step, or a view of the wrong type can reach a field.
            MainSheetBinding binding = new MainSheetBinding(null, view, bottomNavigation, sheetImage, carInfoSheet, loading, topContainer, noCars, bottomContainer, sheetLayout, logBookSheet);
            // -1L sets all 64 bits of the binding's long dirty field. This happens before
            // invalidateAll is called and before any tag or containment work.
            binding.mDirtyFlags = -1L;
            // setTag(null) clears the plain tag of each child view now that the binding holds it.
            // The keyed tag set on the root further down is a separate slot, so these calls don't
            // affect it.
            binding.bottomNav.setTag(null);
            binding.artwork.setTag(null);
            // Each included binding is null-checked before MapperSupport.contain ties it to this
            // binding, so contain is never handed null and an include that mapped to nothing
            // leaves its field null. The same guard appears before each of the four contain calls
            // in this case.
            if (binding.playerControls != null) {
              MapperSupport.contain(binding.playerControls, binding);
            }
            if (binding.content != null) {
              MapperSupport.contain(binding.content, binding);
            }
            binding.miniPlayer.setTag(null);
            if (binding.miniControls != null) {
              MapperSupport.contain(binding.miniControls, binding);
            }
            binding.sheetContainer.setTag(null);
            binding.sheetLayout.setTag(null);
            if (binding.viewModel != null) {
              MapperSupport.contain(binding.viewModel, binding);
            }
            // the root view keeps a reference to its binding
            view.setTag(2131296569, binding);
            // invalidateAll is called only after the fields, the cleared tags, the included
            // bindings and the root reference are in place. In every inline case it is the last
            // step before return.
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDETAILFRAGMENT: {
          if ("layout/car_detail_fragment_0".equals(tag)) {
            return new CarDetailFragmentBinding(view);
          }
          throw new IllegalArgumentException("The tag for car_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDETAILS: {
          if ("layout/car_info_bottom_sheet_0".equals(tag)) {
            return new CarDetailsBinding(view);
          }
          throw new IllegalArgumentException("The tag for car_info_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_CARITEM: {
          if ("layout/car_item_0".equals(tag)) {
            return new ItemCardBinding(view);
          }
          throw new IllegalArgumentException("The tag for car_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CARSETTINGSFRAGMENT: {
          if ("layout/car_settings_fragment_0".equals(tag)) {
            // Asks for 11 slots, with both an included-layout table and a view-id table. Indexes 0
            // to 10 are all read, slot 6 as an included SwitchRowBinding2 and the rest as views.
            Object[] bindings = MapperSupport.mapBindings(view, 11, RefreshSettingsBinding.includedLayouts, RefreshSettingsBinding.viewIds);
            ConstraintLayout contentLayout = (ConstraintLayout) bindings[2];
            View firstSpacer = (View) bindings[9];
            View secondSpacer = (View) bindings[10];
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) bindings[1];
            SwitchRowBinding2 settingsToggle = (SwitchRowBinding2) bindings[6];
            TextView infoText = (TextView) bindings[4];
            LinearLayout infoContainer = (LinearLayout) bindings[5];
            TextView titleText = (TextView) bindings[3];
            Toolbar toolbar = (Toolbar) bindings[8];
            AppBarLayout appBar = (AppBarLayout) bindings[7];
            // The constructor receives six of the eleven mapped objects. Slots 0 and 7 to 10 are
            // cast but not passed, and slot 0's tag is cleared through its cast below.
            RefreshSettingsBinding binding = new RefreshSettingsBinding(null, view, contentLayout, swipeRefresh, settingsToggle, infoText, infoContainer, titleText);
            // The dirty field has different names across binding classes (mDirtyFlags, dirtyFlags,
            // dirtyStatus), so each case writes the field its own class declares. Each case still
            // assigns -1L.
            binding.dirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            binding.refreshLayout.setTag(null);
            if (binding.switchRow != null) {
              MapperSupport.contain(binding.switchRow, binding);
            }
            binding.emptyText.setTag(null);
            binding.contentLayout.setTag(null);
            binding.titleText.setTag(null);
            ((CoordinatorLayout) bindings[0]).setTag(null);
            // This case, and the contact and gallery cases, register the root through
            // MapperSupport.setRootTag rather than the keyed view.setTag call the other inline
            // cases use.
            MapperSupport.setRootTag(binding, view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for car_settings_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CARSFRAGMENT: {
          if ("layout/cars_fragment_0".equals(tag)) {
            return new CarListFragmentBinding(view);
          }
          throw new IllegalArgumentException("The tag for cars_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTACTFRAGMENT: {
          if ("layout/contact_fragment_0".equals(tag)) {
            // Six slots with no included layouts; only the view-id table drives the mapping.
            Object[] bindings = MapperSupport.mapBindings(view, 6, null, ItemIndexedBinding.sViewsWithIds);
            TextView contactText = (TextView) bindings[5];
            ConstraintLayout contactLayout = (ConstraintLayout) bindings[3];
            ImageView contactImage = (ImageView) bindings[4];
            Toolbar toolbar = (Toolbar) bindings[2];
            AppBarLayout appBar = (AppBarLayout) bindings[1];
            // Of the mapped objects, only the root view is passed on, together with the literal 0.
            // Slot 0 is then used just to clear its tag.
            ItemIndexedBinding binding = new ItemIndexedBinding(null, view, 0);
            binding.dirtyStatus = -1L;
            ((CoordinatorLayout) bindings[0]).setTag(null);
            MapperSupport.setRootTag(binding, view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for contact_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTROLITEM: {
          if ("layout/control_item_0".equals(tag)) {
            return new ButtonPairBinding(view);
          }
          throw new IllegalArgumentException("The tag for control_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DASHBOARDFRAGMENT: {
          if ("layout/dashboard_fragment_0".equals(tag)) {
            return new DetailBinding(view);
          }
          throw new IllegalArgumentException("The tag for dashboard_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DEFECTITEM: {
          if ("layout/defect_item_0".equals(tag)) {
            return new ProfileCardBinding(view);
          }
          throw new IllegalArgumentException("The tag for defect_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DEFECTSFRAGMENT: {
          if ("layout/defects_fragment_0".equals(tag)) {
            return new RefreshListBinding2(view);
          }
          throw new IllegalArgumentException("The tag for defects_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DRAWERHEADER: {
          if ("layout/drawer_header_0".equals(tag)) {
            // Two slots. Slot 0, the ConstraintLayout, goes to the constructor and has its tag
            // cleared. Slot 1 is cast to ImageView but not passed on.
            Object[] bindings = MapperSupport.mapBindings(view, 2, null, DrawerHeaderBinding.sViewsWithIds);
            ImageView headerImage = (ImageView) bindings[1];
            ConstraintLayout headerLayout = (ConstraintLayout) bindings[0];
            DrawerHeaderBinding binding = new DrawerHeaderBinding(null, view, headerLayout);
            binding.dirtyFlags = -1L;
            binding.headerLayout.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for drawer_header is invalid. Received: " + tag);
        }
        case  LAYOUT_GALLERYFRAGMENT: {
          if ("layout/gallery_fragment_0".equals(tag)) {
            // Four slots. Only the ViewPager2 from slot 1 goes to the constructor, and the
            // CoordinatorLayout in slot 0 has its tag cleared through a cast.
            Object[] bindings = MapperSupport.mapBindings(view, 4, null, GalleryPagerBinding.sViewsWithIds);
            ConstraintLayout galleryLayout = (ConstraintLayout) bindings[2];
            ViewPagerIndicator2 indicator = (ViewPagerIndicator2) bindings[3];
            ViewPager2 pager = (ViewPager2) bindings[1];
            GalleryPagerBinding binding = new GalleryPagerBinding(null, view, pager);
            binding.dirtyFlags = -1L;
            binding.pager.setTag(null);
            ((CoordinatorLayout) bindings[0]).setTag(null);
            MapperSupport.setRootTag(binding, view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for gallery_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_GALLERYITEM: {
          if ("layout/gallery_item_0".equals(tag)) {
            // Both lookup tables are null, so the slots are filled without any included-layout or
            // view-id table. Both objects are passed to the constructor and both tags are cleared.
            Object[] bindings = MapperSupport.mapBindings(view, 2, null, null);
            PhotoView photoView = (PhotoView) bindings[1];
            ConstraintLayout itemLayout = (ConstraintLayout) bindings[0];
            GalleryItemBinding binding = new GalleryItemBinding(null, view, photoView, itemLayout);
            binding.dirtyFlags = -1L;
            binding.photoView.setTag(null);
            binding.itemLayout.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for gallery_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HELPFRAGMENT: {
          if ("layout/help_fragment_0".equals(tag)) {
            return new HelpFragmentBinding2(view);
          }
          throw new IllegalArgumentException("The tag for help_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_INITFRAGMENT: {
          if ("layout/init_fragment_0".equals(tag)) {
            // Two slots. The root ConstraintLayout is passed and its tag cleared; the ImageView in
            // slot 1 is only cast.
            Object[] bindings = MapperSupport.mapBindings(view, 2, null, InitFragmentBinding2.sViewsWithIds);
            ImageView initImage = (ImageView) bindings[1];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            InitFragmentBinding2 binding = new InitFragmentBinding2(null, view, rootLayout);
            binding.dirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for init_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_INSPECTFRAGMENT: {
          if ("layout/inspect_fragment_0".equals(tag)) {
            return new InspectionDetailBinding(view);
          }
          throw new IllegalArgumentException("The tag for inspect_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_INTROTEXTITEM: {
          if ("layout/intro_text_item_0".equals(tag)) {
            // Three slots, all passed to the constructor in the order 0, 2, 1, and each of the
            // three has its tag cleared afterwards.
            Object[] bindings = MapperSupport.mapBindings(view, 3, null, null);
            ConstraintLayout itemLayout = (ConstraintLayout) bindings[0];
            TextView introText = (TextView) bindings[2];
            ImageView introImage = (ImageView) bindings[1];
            IntroTextItemBinding binding = new IntroTextItemBinding(null, view, itemLayout, introText, introImage);
            binding.dirtyFlags = -1L;
            binding.itemLayout.setTag(null);
            binding.introText.setTag(null);
            binding.introImage.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for intro_text_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LOADING: {
          if ("layout/loading_0".equals(tag)) {
            // Three slots. The ProgressBar in slot 2 is cast but not passed, so only the layout
            // and the overlay view get their tags cleared.
            Object[] bindings = MapperSupport.mapBindings(view, 3, null, LoadingBinding.sViewsWithIds);
            ConstraintLayout loadingLayout = (ConstraintLayout) bindings[0];
            View overlay = (View) bindings[1];
            ProgressBar progressBar = (ProgressBar) bindings[2];
            LoadingBinding binding = new LoadingBinding(null, view, loadingLayout, overlay);
            binding.dirtyFlags = -1L;
            binding.loadingLayout.setTag(null);
            binding.overlay.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for loading is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGBOOKBOTTOMSHEET: {
          if ("layout/log_book_bottom_sheet_0".equals(tag)) {
            return new BottomSheetBinding(view);
          }
          throw new IllegalArgumentException("The tag for log_book_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGBOOKHEADERITEM: {
          if ("layout/log_book_header_item_0".equals(tag)) {
            return new HeaderBinding(view);
          }
          throw new IllegalArgumentException("The tag for log_book_header_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGBOOKITEM: {
          if ("layout/log_book_item_0".equals(tag)) {
            return new TripItemBinding(view);
          }
          throw new IllegalArgumentException("The tag for log_book_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINFRAGMENT: {
          if ("layout/login_fragment_0".equals(tag)) {
            return new LoginFragmentBinding(view);
          }
          throw new IllegalArgumentException("The tag for login_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINACTIVITY: {
          if ("layout/main_activity_0".equals(tag)) {
            // Slot 1 holds an included binding rather than a view. It is the only slot that needs
            // the null check before it is tied to this binding.
            Object[] bindings = MapperSupport.mapBindings(view, 4, MainActivityBinding.sIncludes, MainActivityBinding.sViewsWithIds);
            // The coordinator goes first to the constructor and slot 2's DrawerLayout goes second;
            // the included LoadingBinding from slot 1 is third.
            CoordinatorLayout coordinator = (CoordinatorLayout) bindings[0];
            DrawerLayout drawer = (DrawerLayout) bindings[2];
            LoadingBinding loading = (LoadingBinding) bindings[1];
            NavigationView navigation = (NavigationView) bindings[3];
            MainActivityBinding binding = new MainActivityBinding(null, view, coordinator, drawer, loading, navigation);
            binding.mDirtyFlags = -1L;
            binding.coordinatorLayout.setTag(null);
            // Only the coordinator's tag is cleared in this case; the drawer and navigation views
            // keep theirs.
            if (binding.loading != null) {
              MapperSupport.contain(binding.loading, binding);
            }
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for main_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_NOCARS: {
          if ("layout/no_cars_0".equals(tag)) {
            return new TripLinkBinding(view);
          }
          throw new IllegalArgumentException("The tag for no_cars is invalid. Received: " + tag);
        }
        case  LAYOUT_PHOTOITEM: {
          if ("layout/photo_item_0".equals(tag)) {
            return new PhotoItemBinding(view);
          }
          throw new IllegalArgumentException("The tag for photo_item is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPWINDOWMENU: {
          if ("layout/popup_window_menu_0".equals(tag)) {
            // Two slots with no lookup tables. The root layout and the RecyclerView go into the
            // binding's root and recyclerView fields, whose tags are then cleared.
            Object[] bindings = MapperSupport.mapBindings(view, 2, null, null);
            ConstraintLayout menuLayout = (ConstraintLayout) bindings[0];
            RecyclerView menuList = (RecyclerView) bindings[1];
            ItemListBinding binding = new ItemListBinding(null, view, menuLayout, menuList);
            binding.mDirtyFlags = -1L;
            binding.root.setTag(null);
            binding.recyclerView.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for popup_window_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_PRIVATEMODEPROMPT: {
          if ("layout/private_mode_prompt_0".equals(tag)) {
            // Five slots. The TextView in slot 2 is cast but not passed. The constructor gets
            // slots 0, 4, 3 and 1 in that order, and only root and menuButton have their tags
            // cleared afterwards.
            Object[] bindings = MapperSupport.mapBindings(view, 5, null, FilterSpinnerBinding.sViewsWithIds);
            ConstraintLayout promptLayout = (ConstraintLayout) bindings[0];
            TextView promptTitle = (TextView) bindings[2];
            Spinner spinner = (Spinner) bindings[4];
            TextView promptText = (TextView) bindings[3];
            ImageButton closeButton = (ImageButton) bindings[1];
            FilterSpinnerBinding binding = new FilterSpinnerBinding(null, view, promptLayout, spinner, promptText, closeButton);
            binding.mDirtyFlags = -1L;
            binding.root.setTag(null);
            binding.menuButton.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for private_mode_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_PUKFRAGMENT: {
          if ("layout/puk_fragment_0".equals(tag)) {
            return new PukFragmentBinding(view);
          }
          throw new IllegalArgumentException("The tag for puk_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_REMOTECOMMANDSACTIVITY: {
          if ("layout/remote_commands_activity_0".equals(tag)) {
            // Two slots, with an included-layout table but no view-id table. Slot 1 is an included
            // LoadingBinding, which is attached with contain only when it isn't null.
            Object[] bindings = MapperSupport.mapBindings(view, 2, RemoteCommandsActivityBinding.sIncludes, null);
            FrameLayout container = (FrameLayout) bindings[0];
            LoadingBinding loading = (LoadingBinding) bindings[1];
            RemoteCommandsActivityBinding binding = new RemoteCommandsActivityBinding(null, view, container, loading);
            binding.dirtyFlags = -1L;
            binding.container.setTag(null);
            if (binding.loading != null) {
              MapperSupport.contain(binding.loading, binding);
            }
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for remote_commands_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_RESERVATIONITEM: {
          if ("layout/reservation_item_0".equals(tag)) {
            return new ReservationItemBinding(view);
          }
          throw new IllegalArgumentException("The tag for reservation_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RESERVATIONSFRAGMENT: {
          if ("layout/reservations_fragment_0".equals(tag)) {
            return new ListScreenBinding(view);
          }
          throw new IllegalArgumentException("The tag for reservations_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSHEADERITEM: {
          if ("layout/settings_header_item_0".equals(tag)) {
            // Two slots with no lookup tables; both are passed to the constructor and both tags
            // are cleared.
            Object[] bindings = MapperSupport.mapBindings(view, 2, null, null);
            ConstraintLayout headerLayout = (ConstraintLayout) bindings[0];
            TextView headerText = (TextView) bindings[1];
            TitleTextBinding binding = new TitleTextBinding(null, view, headerLayout, headerText);
            binding.dirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            binding.titleText.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for settings_header_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSTEXTITEM: {
          if ("layout/settings_text_item_0".equals(tag)) {
            return new TextFieldBinding(view);
          }
          throw new IllegalArgumentException("The tag for settings_text_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSTOGGLEITEM: {
          if ("layout/settings_toggle_item_0".equals(tag)) {
            // Six slots with an included-layout table. Slot 5 holds an included LoadingBinding,
            // and the remaining five are views passed in the order 0, 2, 5, 4, 1, 3.
            Object[] bindings = MapperSupport.mapBindings(view, 6, ToggleRowBinding.includedLayouts, null);
            ConstraintLayout rowLayout = (ConstraintLayout) bindings[0];
            ImageView icon = (ImageView) bindings[2];
            LoadingBinding loading = (LoadingBinding) bindings[5];
            TextView descriptionText = (TextView) bindings[4];
            SwitchCompat toggle = (SwitchCompat) bindings[1];
            TextView titleText = (TextView) bindings[3];
            ToggleRowBinding binding = new ToggleRowBinding(null, view, rowLayout, icon, loading, descriptionText, toggle, titleText);
            // The listener is created with this binding and the literal 16 and assigned before the
            // dirty bits are set, so it exists by the time invalidateAll runs.
            binding.listener = new CheckedListener(binding, 16);
            binding.dirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            binding.iconView.setTag(null);
            // The field named toolbar is handled as an included binding here: it is null-checked
            // and passed to contain, not cleared with setTag.
            if (binding.toolbar != null) {
              MapperSupport.contain(binding.toolbar, binding);
            }
            binding.subtitleText.setTag(null);
            binding.toggleSwitch.setTag(null);
            binding.titleText.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for settings_toggle_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SIMPLETEXTITEM: {
          if ("layout/simple_text_item_0".equals(tag)) {
            return new ClickableItemBinding(view);
          }
          throw new IllegalArgumentException("The tag for simple_text_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SPANLIKECENTERTEXTITEM: {
          if ("layout/span_like_center_text_item_0".equals(tag)) {
            return new ItemClickableBinding(view);
          }
          throw new IllegalArgumentException("The tag for span_like_center_text_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SPANLIKETEXTITEM: {
          if ("layout/span_like_text_item_0".equals(tag)) {
            return new ItemCompactBinding(view);
          }
          throw new IllegalArgumentException("The tag for span_like_text_item is invalid. Received: " + tag);
        }
        case  LAYOUT_STATUSITEM: {
          if ("layout/status_item_0".equals(tag)) {
            // Four slots with no lookup tables. All four are passed in the order 0, 2, 3, 1, and
            // each of the four fields has its tag cleared.
            Object[] bindings = MapperSupport.mapBindings(view, 4, null, null);
            ConstraintLayout itemLayout = (ConstraintLayout) bindings[0];
            ImageView statusIcon = (ImageView) bindings[2];
            TextView statusText = (TextView) bindings[3];
            ImageView leadingIcon = (ImageView) bindings[1];
            ItemDetailBinding binding = new ItemDetailBinding(null, view, itemLayout, statusIcon, statusText, leadingIcon);
            binding.dirtyStatus = -1L;
            binding.rootLayout.setTag(null);
            binding.thumbImage.setTag(null);
            binding.labelText.setTag(null);
            binding.iconImage.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for status_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TRANSPORTMODEPROMPT: {
          if ("layout/transport_mode_prompt_0".equals(tag)) {
            // Four slots driven by a view-id table. The TextViews in slots 1 and 2 are cast but
            // not passed; only the root layout and the Spinner reach the constructor.
            Object[] bindings = MapperSupport.mapBindings(view, 4, null, SpinnerItemBinding.sViewsWithIds);
            ConstraintLayout promptLayout = (ConstraintLayout) bindings[0];
            TextView promptTitle = (TextView) bindings[1];
            Spinner spinner = (Spinner) bindings[3];
            TextView promptText = (TextView) bindings[2];
            SpinnerItemBinding binding = new SpinnerItemBinding(null, view, promptLayout, spinner);
            binding.dirtyStatus = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(2131296569, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for transport_mode_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPSSETTINGSDIALOG: {
          if ("layout/trips_settings_dialog_0".equals(tag)) {
            return new FilterFormBinding(view);
          }
          throw new IllegalArgumentException("The tag for trips_settings_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, since every mapped id ends in a case that returns or
    // throws.
    return null;
  }

  /**
   * The array overload shares the table lookup and the null-tag check on the first view. When it
   * doesn't throw, it returns null for every input, mapped or not, so no layout here is built from
   * several root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // An empty array returns null before the table is read, so views[0] is never accessed out of
    // bounds.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Returns three further mappers, from the androidx base adapters and from two other modules.
   * Layouts that this class maps to null can be resolved by these dependent mappers.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three add calls below. Each call to this method returns a new
    // list with new mapper instances.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.melrorio.common.DataBinderMapperImpl());
    result.add(new com.melrorio.lib.DataBinderMapperImpl());
    return result;
  }

  /** The binding compiler's tag-to-layout table is not in the tree: no tag is looked up by name. */
  @Override
  public int getLayoutId(String tag) {
    // Returns 0 for every tag, including null, which is the same value the table lookup gives an
    // unmapped layout.
    return 0;
  }

  /**
   * Returns null for every id, so no local BR id is translated to a name by this mapper.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
