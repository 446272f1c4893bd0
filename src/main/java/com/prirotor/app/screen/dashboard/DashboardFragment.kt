/*
 * Runs the main dashboard screen: it wires the DashboardViewModel's event streams and observable
 * fields to numbered observer, action and click-listener objects, and keeps a map fragment, device
 * location and popup menus in step with the view model. The map fragment is added once through the
 * child fragment manager; after that, applyMapPadding and updateMapOverlays redraw the map's
 * padding and its markers. A global layout listener runs the padding pass on every layout while
 * the screen is resumed. Location updates start in onResume when permission is held and are
 * removed in onPause, through either the Huawei or the Google fused provider, and the same
 * hmsUtils check also picks the map SDK. Observable callbacks bound to the view are kept in a list
 * and detached in onDestroyView, while LiveData streams are handed viewLifecycleOwner together
 * with their observer.
 */
package com.prirotor.app.screen.dashboard

import androidx.navigation.fragment.navArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import app.carinfo.DashboardSwitchFunction
import com.google.android.gms.location.FusedLocationProviderClient as GmsLocationClient
import com.google.android.gms.maps.GoogleMapOptions
import app.callbacks2.CommandCallbacks
import base.PermissionDialogCallback
import app.callbacks2.ToolbarFragment
import app.callbacks2.SuccessMarkerListener
import app.ui.binding.ItemListBinding
import app.ui.binding.MainScreenBinding
import app.car.db.VehicleProfile
import app.logging.AppLogger
import app.ui.menu.ItemState
import app.maps.GeoPoint
import permissions.HandshakeResponse
import androidx.core.content.ContextCompat
import routing.RouteMenuListener
import app.carinfo.CarState
import app.carinfo.DashboardViewModel
import app.carinfo.DashboardObserver
import app.carinfo.DashboardObserver2
import app.carinfo.DashboardClickListener
import app.carinfo.DashboardRunnable
import app.carinfo.DashboardActions
import app.carinfo.DashboardLocationCallback
import dashboard.HuaweiLocationCallback
import app.carinfo.DashboardSheetCallback
import app.carinfo.MapPaddingUpdater
import app.carinfo.HuaweiMapPaddingUpdater
import app.carinfo.DashboardResolveClickListener
import app.carinfo.DashboardPopupActionListener
import app.carinfo.DashboardCarPopupListener
import app.carinfo.RouteAndCommandHandler
import app.carinfo.DashboardFragmentArgs
import app.format.registerCallback
import androidx.databinding.Observable
import app.format.removeObserversFor
import app.format.asLiveData
import app.format.listsEqual
import app.format.letBoth
import app.format.letAll
import app.format.getCachedBitmap
import app.format.toLatLng
import app.format.getAppLabel
import app.format.showPopupNearAnchor
import app.observable.value
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.google.android.gms.location.LocationServices as GmsLocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationServices
import com.prirotor.app.R
import com.prirotor.app.app.PrirotorApp
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import app.carinfo.SubscribeMenuAction
import app.carinfo.ShareAddressMenuAction
import app.carinfo.RefuelMenuAction
import app.push.PushNotifier
import support.PackageFlagsHelper
import app.carinfo.toolbar
import app.carinfo.fabLayout
import app.carinfo.listsEqual
import app.carinfo.getDimensionPixelSize
import app.carinfo.active
import app.carinfo.tracked
import app.carinfo.owner
import app.carinfo.title
import app.carinfo.locationEvent

/**
 * Most of the fragment's state records what has already been drawn on the map, so that redraws
 * touch only what changed.
 */
class DashboardFragment : ToolbarFragment<DashboardViewModel, MainScreenBinding>() {

    val argsHolder by navArgs<DashboardFragmentArgs>()

    /**
     * Koin supplies the view model lazily, with parameters from invoking
     * DashboardSwitchFunction(this, 0); the result is cast to ParametersHolder, so any other
     * result type throws ClassCastException on first access.
     */
    val viewModelLazy: Lazy<DashboardViewModel> = viewModel { DashboardSwitchFunction(this, 0)() as ParametersHolder }

    /**
     * This is the UI state used when nothing is restored (see defaultUiState). The year and month
     * are read once, when the fragment object is built, and Calendar.MONTH counts from 0, so
     * January is 0.
     */
    val initialState: CarState = CarState(
        null, null, null, null, null, null, null, null, null, false, false, false, false, false, false,
        false, 2131296456, false, false, null, Calendar.getInstance().get(Calendar.YEAR),
        Calendar.getInstance().get(Calendar.MONTH), null, false
    )

    override fun getViewModel(): DashboardViewModel = viewModelLazy.value

    /** The view model, as the dashboard's callbacks read it. */
    val viewModel: DashboardViewModel
        @JvmName("dashboardViewModel") get() = getViewModel()

    override fun defaultUiState(): Parcelable = initialState

    override val layoutId: Int = R.layout.dashboard_fragment

    override val titleId: Int get() = 0

    /**
     * This flag is set once the map fragment has been scheduled, so applyMapPadding, which runs on
     * every layout pass, adds the map only once; nothing in this class clears the flag.
     */
    val childFragmentRequested = AtomicBoolean(false)

    var popupWindow: PopupWindow? = null

    /**
     * These hold whichever provider startLocationUpdates last built; onPause removes updates from
     * both, and the safe call skips a null one.
     */
    var googleLocationClient: GmsLocationClient? = null
    var huaweiLocationClient: FusedLocationProviderClient? = null

    val googleLocationCallback = DashboardLocationCallback(this)

    val huaweiLocationCallback = HuaweiLocationCallback(this)

    /**
     * These are the positions and trip data last drawn by updateMapOverlays. A marker is redrawn
     * only when its value differs from the one cached here, so setting a cache to null forces a
     * redraw on the next pass.
     */
    var lastMyLocation: GeoPoint? = null
    var lastCarLocation: GeoPoint? = null
    var lastTripStart: GeoPoint? = null
    var lastTripEnd: GeoPoint? = null
    var markerList: List<GeoPoint>? = null
    /**
     * This is the trip id whose track is on the map; a different id in tripsLiveData clears the
     * map and redraws the track.
     */
    var lastTripKey: String? = null
    var cachedColor: Int? = null

    /**
     * This listener reapplies map padding on every global layout, so the margins follow the sheet
     * and overlay sizes. It is added in onResume and removed in onPause, so it runs only while the
     * screen is resumed.
     */
    val layoutChangeListener = android.view.ViewTreeObserver.OnGlobalLayoutListener { refreshMap(false) }

    /** Callbacks on the view model's fields that reach this view; removed when the view goes. */
    val viewCallbacks = ArrayList<Pair<Observable, Observable.OnPropertyChangedCallback>>()

    /**
     * This registers the callback on the observable and records the pair so that onDestroyView can
     * detach it. The view model outlives the view, and a callback left behind would keep writing
     * to a destroyed view.
     */
    fun Observable.registerViewCallback(callback: (Any?) -> Any?) {
        viewCallbacks.add(this to registerCallback(callback))
    }

    /**
     * Every recorded callback is detached before the view goes, and the list is emptied, so the
     * next view starts with none instead of stacking new callbacks on top of the old ones.
     */
    override fun onDestroyView() {
        viewCallbacks.forEach { (observable, changed) -> observable.removeOnPropertyChangedCallback(changed) }
        viewCallbacks.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val vm = viewModel

        // Each event stream gets viewLifecycleOwner and a DashboardObserver or DashboardObserver2
        // whose number selects its handling; DashboardObserver is also given the view model.
        vm.tripsEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 12))
        vm.carsEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 3))
        vm.errorEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 9))
        vm.messageEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 12))
        vm.navigateEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 13))
        vm.rangeEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 14))
        vm.clearEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 15))
        vm.shareEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 16))
        vm.refuelEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 17))
        vm.sosEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 18))
        vm.dismissEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 13))
        vm.updateEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 14))
        vm.openEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 15))
        vm.startEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 19))
        // These five streams go through asLiveData first and are then wired the same way.
        vm.permissionEvent.asLiveData().removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 16))
        vm.seatEvent.asLiveData().removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 0))
        vm.alarmEvent.asLiveData().removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 0))
        vm.doorEvent.asLiveData().removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 1))
        vm.bluetoothEvent.asLiveData().removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 2))

        // Observable fields go through registerViewCallback, so they are detached in
        // onDestroyView; LiveData fields only get viewLifecycleOwner.
        vm.carLiveData.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 1))
        vm.locationState.registerViewCallback(DashboardActions(this, 2))
        vm.tripsLiveData.removeObserversFor(viewLifecycleOwner, DashboardObserver(vm, this, 2))
        vm.mapHolder.registerViewCallback(DashboardActions(this, 3))
        // Each change of dirtyFlag is forwarded to a DashboardObserver2 with number 4, which is
        // built anew on every change.
        vm.dirtyFlag.registerViewCallback { DashboardObserver2(this, 4).onChanged(it) }

        // A server's message (a blank one and a sent command's success come as null, which shows nothing).
        vm.toastEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 16))
        vm.homeEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 5))
        vm.permissionEvent2.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 6))
        vm.locationEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 7))
        vm.bannerEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 8))

        vm.chargeEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 4))
        vm.engineEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 5))
        vm.hornEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 6))
        vm.unlockEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 7))
        vm.lightsEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 8))
        // DashboardObserver 9's place is startEvent's, which DashboardObserver2 19 (ride settings) holds.
        vm.stopEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 10))
        vm.climateEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver(this, vm, 11))
        vm.refreshEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 10))
        vm.carSelectedEvent.removeObserversFor(viewLifecycleOwner, DashboardObserver2(this, 11))

        vm.sosFlag.registerViewCallback(DashboardActions(this, 4))
        vm.sleepingFlag.registerViewCallback(DashboardActions(this, 5))
        vm.updateLocationVisibility(false)
        // The toolbar binding's root serves as a bottom sheet. BottomSheetBehavior.from throws
        // IllegalArgumentException if that view's parent is not a CoordinatorLayout or the view
        // has no BottomSheetBehavior.
        binding.value?.toolbar?.root?.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.addBottomSheetCallback(DashboardSheetCallback(this))
        }
        // Four toolbar views share DashboardClickListener and are told apart by the numbers 0 to
        // 3; a missing binding or view simply gets no listener.
        binding.value?.toolbar?.playerControls?.chevronIcon?.setOnClickListener(
            DashboardClickListener(
                this,
                0
            )
        )
        binding.value?.toolbar?.viewModel?.container?.setOnClickListener(
            DashboardClickListener(
                this,
                1
            )
        )
        binding.value?.toolbar?.playerControls?.contentLayout?.setOnClickListener(
            DashboardClickListener(
                this,
                2
            )
        )
        binding.value?.toolbar?.playerControls?.badgeLayout?.setOnClickListener(
            DashboardClickListener(
                this,
                3
            )
        )
        // The drawer's button (sosEvent toggles the drawer), and the log book's month: it shows the
        // picked month and opens the month picker (locationEvent).
        view.findViewById<View>(R.id.dashboard_menu).setOnClickListener { vm.sosEvent.k(null) }
        // showMonth takes the first lazyFactory entry whose month and year match the two state
        // fields and shows its label. With no match the text becomes null and the label is blank.
        val month = view.findViewById<android.widget.TextView>(R.id.log_book_month)
        month.setOnClickListener { vm.locationEvent.k(null) }
        val showMonth: (Any?) -> Any? = { month.text = vm.lazyFactory.value.firstOrNull { it.month == vm.monthState.get() && it.year == vm.yearState.get() }?.label }
        // Both fields trigger the same refresh, because a change to either can select a different
        // entry. The direct call fills the label before any change arrives.
        vm.monthState.registerViewCallback(showMonth)
        vm.yearState.registerViewCallback(showMonth)
        showMonth(null)
    }

    override fun onResume() {
        super.onResume()

        // Without location permission, no updates start on resume.
        val hasForeground = getMainActivity()?.hasLocationPermission() == true
        if (hasForeground) {
            startLocationUpdates()
        }

        // Padding is recomputed on every layout pass while resumed; an early pass can also add the
        // map fragment through applyMapPadding.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(layoutChangeListener)
    }

    override fun onPause() {
        // The listener and location updates are removed before super.onPause, mirroring onResume,
        // so a location fix no longer reaches a paused screen.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutChangeListener)

        googleLocationClient?.removeLocationUpdates(googleLocationCallback)
        huaweiLocationClient?.removeLocationUpdates(huaweiLocationCallback)

        super.onPause()
    }

    /**
     * This is reached from refreshMap(false), and so from every layout pass. It may first schedule
     * the map fragment, then works out the overlay height and inset and applies them to the map in
     * the holder and to the floating views' margins.
     */
    fun applyMapPadding() {
        if (!childFragmentRequested.get()) {
            // The ObjectRef lets the posted lambda read the manager that is assigned inside the
            // try.
            val fragmentManager = Ref.ObjectRef<FragmentManager>()
            // childFragmentManager throws IllegalStateException when the fragment has no host. The
            // failure is logged, the flag stays false, and a later layout pass tries again.
            try {
                fragmentManager.element = childFragmentManager
            } catch (e: Exception) {
                AppLogger.instance.exception(e, "Failed to get childFragmentManager")
            }

            if (fragmentManager.element != null) {
                // The flag is set before posting, so layout passes that run before the post
                // executes do not queue a second map fragment.
                childFragmentRequested.set(true)
                // Posting moves the fragment transaction out of the current layout pass and onto a
                // later turn of the main thread.
                Handler(Looper.getMainLooper()).post {
                    // Both branches use the same camera target and zoom 11; only the map SDK
                    // differs. The map fragment goes into the mapView container and reports the
                    // ready map to the view model.
                    val manager = fragmentManager.element
                    // This is the same isHuaweiAvailable check that startLocationUpdates uses, so
                    // the map SDK and the location SDK match.
                    if (viewModel.hmsUtils.isHuaweiAvailable()) {
                        val options = com.huawei.hms.maps.HuaweiMapOptions().camera(
                            com.huawei.hms.maps.model.CameraPosition.Builder()
                                .target(com.huawei.hms.maps.model.LatLng(50.083333, 14.416667)).zoom(11f).build()
                        )
                        val mapFragment = com.huawei.hms.maps.SupportMapFragment.newInstance(options)
                        // commitAllowingStateLoss lets the posted transaction go through even if
                        // the state was saved in the meantime, where commit would throw
                        // IllegalStateException; in that case the map fragment is not part of the
                        // saved state.
                        manager.beginTransaction().replace(R.id.mapView, mapFragment, null).commitAllowingStateLoss()
                        mapFragment.getMapAsync(viewModel)
                    } else {
                        val options = GoogleMapOptions().camera(
                            com.google.android.gms.maps.model.CameraPosition.Builder()
                                .target(com.google.android.gms.maps.model.LatLng(50.083333, 14.416667)).zoom(11f).build()
                        )
                        val mapFragment = com.google.android.gms.maps.SupportMapFragment.newInstance(options)
                        manager.beginTransaction().replace(R.id.mapView, mapFragment, null).commitAllowingStateLoss()
                        mapFragment.getMapAsync(viewModel)
                    }
                }
            }
        }

        // This is the top inset of the system bars, or 0 when the provider or the insets are
        // missing; both padding updaters receive it as their second value.
        val bottomPadding = viewModel.insetProvider.value?.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars())?.top ?: 0
        // The map area below the sheet's top (the padding updaters write the same for a shown map), so
        // that the views floating over the map sit above the sheet whether or not a map is shown.
        val overlayHeight = Ref.IntRef()
        // For example, an overlay 1800 px tall with the sheet's top at 1200 px gives 600; with no
        // binding the value stays at the IntRef default of 0.
        binding.value?.let { overlayHeight.element = it.overlayLayout.height - it.toolbar.root.top }

        // letAll receives the Google map, the overlay, the sheet and a MapPaddingUpdater; the next
        // call does the same with the Huawei map and its own updater.
        letAll(
            viewModel.mapHolder.value?.googleMap,
            binding.value?.overlayLayout,
            binding.value?.toolbar?.root,
            MapPaddingUpdater(overlayHeight, bottomPadding)
        )

        letAll(
            viewModel.mapHolder.value?.huaweiMap,
            binding.value?.overlayLayout,
            binding.value?.toolbar?.root,
            HuaweiMapPaddingUpdater(overlayHeight, bottomPadding)
        )

        // Without a context nothing changes. Otherwise the three floating views get the side
        // margin and a bottom margin that clears the sheet.
        context?.resources?.let { res ->
            val extraMargin = res.getDimensionPixelSize(R.dimen.map_overlay_margin)

            // as? leaves a view out when its params are not CoordinatorLayout params, so moving
            // one of these views to another parent silently drops its margins.
            val fabParams = binding.value?.fabLayout?.layoutParams as? CoordinatorLayout.LayoutParams
            val contentMarginParams =
                binding.value?.contentLayout?.layoutParams as? CoordinatorLayout.LayoutParams
            val placeholderMarginParams =
                binding.value?.placeholder?.layoutParams as? CoordinatorLayout.LayoutParams

            // For example, an overlay height of 600 and a map_overlay_margin of 16 px give a
            // bottom margin of 616, with 16 on each side and 0 on top.
            val totalBottomMargin = overlayHeight.element + extraMargin

            fabParams?.setMargins(extraMargin, 0, extraMargin, totalBottomMargin)
            contentMarginParams?.setMargins(extraMargin, 0, extraMargin, totalBottomMargin)
            placeholderMarginParams?.setMargins(extraMargin, 0, extraMargin, totalBottomMargin)
        }
    }


    /**
     * Updates arrive every 1000 ms at priority 100 and are delivered on the main looper. Each call
     * builds a new client, and that client's last known location is passed first to
     * DashboardActions(8): directly on Huawei, and through SuccessMarkerListener on Google. The
     * lint suppression rests on the permission check inside.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        val activity = getMainActivity() ?: return
        // The early return above covers a missing activity; this check skips everything when
        // permission is absent.
        if (getMainActivity()?.hasLocationPermission() == true) {

            if (viewModel.hmsUtils.isHuaweiAvailable()) {
                huaweiLocationClient = LocationServices.getFusedLocationProviderClient(activity)
                // lastLocation is a task; on success the location goes to DashboardActions(8), and
                // on failure it is only logged.
                huaweiLocationClient?.lastLocation?.apply {
                    addOnSuccessListener { location -> DashboardActions(this@DashboardFragment, 8).invoke(location) }
                    addOnFailureListener { e -> AppLogger.instance.exception(e, "Failed to get last location") }
                }

                val request = LocationRequest.create().setPriority(100).setInterval(1000L)
                huaweiLocationClient?.requestLocationUpdates(
                    request, huaweiLocationCallback, Looper.getMainLooper()
                )
            } else {
                val client = GmsLocationServices.getFusedLocationProviderClient(activity)
                googleLocationClient = client
                client.lastLocation
                    ?.addOnSuccessListener(SuccessMarkerListener(DashboardActions(this, 8), 4))
                    ?.addOnFailureListener { e -> AppLogger.instance.exception(e, "Failed to get last location") }

                val request =
                    com.google.android.gms.location.LocationRequest.create().setPriority(100)
                        .setInterval(1000L)
                // Updates go to googleLocationCallback, the same object that onPause removes, so
                // the removal matches this registration.
                googleLocationClient?.requestLocationUpdates(
                    request, googleLocationCallback, Looper.getMainLooper()
                )
            }
        }
    }

    /**
     * This redraws the trip, location and car markers from the view model, touching only the parts
     * whose values differ from the cached ones. Padding is reapplied first. Without a map in
     * mapHolder nothing else happens, and without an activity only the marker click listeners are
     * set.
     */
    fun updateMapOverlays() {
        refreshMap(false)
        val geo = viewModel.mapHolder.value ?: return
        val activity = getMainActivity()

        if (activity != null) {
            // Stops count as changed only when listsEqual reports a difference and at least one
            // side has points. For example, markerList null against empty stops gives false, so a
            // switch from null to empty does not clear the map, while markerList [A] against stops
            // [] counts as a change.
            val tripsChanged = if (!listsEqual(markerList, viewModel.tripsLiveData.value?.stops)) {
                !markerList.isNullOrEmpty() || !viewModel.tripsLiveData.value?.stops.isNullOrEmpty()
            } else {
                false
            }

            // A change clears the whole map and every cache, lastTripKey included, so the blocks
            // below redraw the track, unless the trip id is null, and every marker from scratch.
            if (tripsChanged) {
                geo.clear()
                lastMyLocation = null
                lastCarLocation = null
                lastTripStart = null
                lastTripEnd = null
                markerList = null
                lastTripKey = null
            }

            // A new trip id also clears the map and the position caches. markerList is not reset
            // here, so stop markers are drawn again only when tripsChanged is true.
            if (lastTripKey != viewModel.tripsLiveData.value?.tripId) {
                geo.clear()
                lastMyLocation = null
                lastCarLocation = null
                lastTripStart = null
                lastTripEnd = null

                // RouteAndCommandHandler(0) receives the trip's start and the first track point
                // through letBoth.
                letBoth(
                    viewModel.tripsLiveData.value?.start,
                    viewModel.tripsLiveData.value?.track?.firstOrNull(),
                    RouteAndCommandHandler(geo, this, activity, 0)
                )

                viewModel.tripsLiveData.value?.track?.let { points ->
                    val color = context?.let { ContextCompat.getColor(it, R.color.colorAccent) }
                    geo.drawTrack(
                        points,
                        color,
                        resources.getDimension(R.dimen.map_track_width),
                        getCachedBitmap(2131165461, activity, R.color.colorAccent)
                    )
                }
                // The id is recorded after drawing, so later passes skip this block until the trip
                // id changes.
                lastTripKey = viewModel.tripsLiveData.value?.tripId
            }

            viewModel.locationState.value?.let { location ->
                val current = location.toLatLng()
                // The marker is redrawn only when the position has moved, with markGroup called
                // for the tag before addMarker. The plain icon is used when autoRefreshFlag is
                // set, and the white one otherwise.
                if (lastMyLocation != current) {
                    geo.markGroup("MyLocation")
                    geo.addMarker(
                        if (viewModel.autoRefreshFlag.value) getCachedBitmap(
                            R.drawable.ic_my_location, activity, 0
                        )
                        else getCachedBitmap(
                            R.drawable.ic_my_location_white, activity, 0
                        ), current, false, "MyLocation"
                    )
                    lastMyLocation = current
                }
            }

            viewModel.carLiveData.value?.location?.let { carLoc ->
                if (lastCarLocation != carLoc) {
                    geo.markGroup("CarLocation")
                    // A pinned car gets no marker, yet lastCarLocation is still updated, so no
                    // marker is tried again until the location changes. A null pinned value counts
                    // as not pinned.
                    if (viewModel.carLiveData.value?.pinned != true) {
                        geo.addMarker(
                            getCachedBitmap(
                                R.drawable.ic_car_locator,
                                activity,
                                0
                            ), carLoc, true, "CarLocation"
                        )
                    }
                    lastCarLocation = carLoc
                }

            } ?: run {
                // When the car's location goes from present to absent, pendingFlag is set, the
                // CarLocation group goes to markGroup, the cache is cleared, and dirtyFlag and
                // updatingFlag are reset. Nothing happens if no car location was drawn before.
                if (lastCarLocation != null) {
                    viewModel.pendingFlag.set(true)
                    geo.markGroup("CarLocation")
                    lastCarLocation = null
                    viewModel.dirtyFlag.set(false)
                    viewModel.updatingFlag.set(false)
                }
            }

            viewModel.tripsLiveData.value?.stops?.let { points ->
                if (tripsChanged) {
                    points.forEach { point ->
                        geo.addMarker(
                            getCachedBitmap(R.drawable.ic_point, activity, 0), point, true, null
                        )
                    }
                    markerList = points
                }
            }
            viewModel.tripsLiveData.value?.start?.let { start ->
                if (lastTripStart != start) {
                    geo.markGroup("TripStart")
                    geo.addMarker(
                        getCachedBitmap(R.drawable.ic_route_green, activity, 0), start, true,
                        "TripStart", 1f
                    )
                    lastTripStart = start
                }
            }
            viewModel.tripsLiveData.value?.end?.let { end ->
                if (lastTripEnd != end) {
                    geo.markGroup("TripEnd")
                    geo.addMarker(
                        getCachedBitmap(R.drawable.ic_route_red, activity, 0), end, true,
                        "TripEnd", 2f
                    )
                    lastTripEnd = end
                }
            }
        }

        // One action handles marker taps on either map. Each setter is tried on its own, and an
        // exception from one is dropped so the other still runs.
        val openMenu = DashboardActions(this, 0)

        try {
            geo.googleMap?.setOnMarkerClickListener(SuccessMarkerListener(openMenu, 2))
        } catch (e: Exception) {
        }
        try {
            geo.huaweiMap?.setOnMarkerClickListener(SuccessMarkerListener(openMenu, 3))
        } catch (e: Exception) {
        }
    }

    /**
     * This asks for fine or background location through a neutral dialog, unless the checked
     * permission is already granted. HandshakeResponse carries the background wish and this
     * fragment into PermissionDialogCallback, and its result records whether the request is the
     * background one.
     */
    fun requestLocationPermission(background: Boolean) {
        val request = HandshakeResponse(background, this)
        val activity = getMainActivity() ?: return
        val isForegroundGranted = ContextCompat.checkSelfPermission(
            activity, PrirotorApp.sharedLazy.value
        ) == PackageManager.PERMISSION_GRANTED

        // The permission whose grant is checked can differ from the one the dialog asks for
        val permissionToCheck: String
        val finalPermissionToRequest: String
        // Background location is requested only from API 29 (Q), and only once the foreground
        // permission held in PrirotorApp.sharedLazy is granted. Otherwise fine location is
        // requested and the sharedLazy permission is the one checked.
        if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isForegroundGranted) {
            permissionToCheck = Manifest.permission.ACCESS_BACKGROUND_LOCATION
            finalPermissionToRequest = Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            permissionToCheck = PrirotorApp.sharedLazy.value
            finalPermissionToRequest = Manifest.permission.ACCESS_FINE_LOCATION
        }

        // For example, API 30 with background true and foreground granted gives true; the same
        // case without foreground granted gives false; below API 29 the result is always true.
        request.result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            finalPermissionToRequest == Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            true
        }

        // When the checked permission is already granted, no dialog is shown.
        if (ContextCompat.checkSelfPermission(
                activity, permissionToCheck
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val title = if (finalPermissionToRequest == Manifest.permission.ACCESS_BACKGROUND_LOCATION) {
            // From API 30 the title uses the system's label for the always-allow option, falling
            // back to the app name when that label is blank or on older versions.
            val appLabel =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.packageManager.backgroundPermissionOptionLabel.takeIf { it.isNotBlank() }
                        ?: activity.getResourceProvider().getTextResource(R.string.app_name)
                } else {
                    activity.getResourceProvider().getTextResource(R.string.app_name)
                }
            activity.getResourceProvider()
                .getFormattedString(R.string.permission_locate_text, appLabel)
        } else {
            activity.getResourceProvider().getTextResource(R.string.permission_locate)
        }

        // PermissionDialogCallback receives the activity, the request object and the exact
        // permission to request.
        activity.showNeutralDialog(
            title, PermissionDialogCallback(activity, request, finalPermissionToRequest, 0)
        )
    }

    /**
     * true posts DashboardRunnable(0) to the main looper with a 50 ms delay and applies no padding
     * now; false applies padding at once.
     */
    fun refreshMap(shouldZoom: Boolean) {
        if (shouldZoom) {
            Handler(Looper.getMainLooper()).postDelayed(DashboardRunnable(this, 0), 50)
        } else {
            applyMapPadding()
        }
    }

    /**
     * This builds a popup of car actions for the current car, and does nothing without an anchor
     * or a car. The trip view and subscribe items are always present; the others follow the car's
     * active, tracked, online and owner flags in that order, and each tag adds a RouteMenuListener
     * item at the end. Every listener is given the popup.
     */
    fun showTripMenu(anchorView: View?) {
        anchorView ?: return
        val car = viewModel.carLiveData.value ?: return
        val inflater = LayoutInflater.from(anchorView.context)
        val popupBinding = ItemListBinding.inflate(inflater)
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes itself to its list.
        val popup = PopupWindow(popupBinding.root, -2, -2)

        val actions = mutableListOf<ItemState>()

        actions.add(
            ItemState(
                viewModel.localization.getTextResource(R.string.trip_view),
                DashboardCarPopupListener(this, car, popup, 0),
                iconRes = R.drawable.ic_extension,
            )
        )

        actions.add(
            ItemState(
                viewModel.localization.getTextResource(R.string.push_subscribe),
                SubscribeMenuAction(this, car, popup, 11),
                iconRes = R.drawable.ic_background,
            )
        )

        if (car.active) {
            actions.add(
                ItemState(
                    viewModel.localization.getTextResource(R.string.cancel_oto_putup),
                    PushNotifier(this, car, popup, 11),
                    iconRes = R.drawable.ic_sos,
                )
            )
        }

        if (car.tracked) {
            actions.add(
                ItemState(
                    viewModel.localization.getTextResource(R.string.share_address),
                    ShareAddressMenuAction(this, car, popup, 11),
                    iconRes = R.drawable.ic_share,
                )
            )
        }

        if (car.online) {
            actions.add(
                ItemState(
                    viewModel.localization.getTextResource(R.string.refuel_start_title),
                    RefuelMenuAction(this, car, popup, 12),
                    iconRes = R.drawable.ic_refuel,
                )
            )
        }

        if (car.owner) {
            actions.add(
                ItemState(
                    viewModel.localization.getTextResource(R.string.vehicle_clear_command),
                    DashboardCarPopupListener(this, car, popup, 1),
                    iconRes = R.drawable.ic_delete,
                )
            )
        }

        // Each tag adds one item titled by the tag; a null tag list adds none.
        car.tags?.forEach { tag ->
            val listener = RouteMenuListener()
            listener.fragment = this
            listener.vehicle = car
            listener.link = tag
            listener.popup = popup
            actions.add(
                ItemState(
                    tag.title,
                    listener,
                    iconRes = R.drawable.ic_menu,
                )
            )
        }

        popupBinding.setItems(actions)
        popup.isOutsideTouchable = true
        popup.elevation = viewModel.resourcesProvider.context.resources.getDimension(R.dimen.toolbar_elevation)

        // The popup opens at the anchor's end, offset by content_margin, within the binding's
        // root.
        val offset = viewModel.resourcesProvider.getDimensionPixelSize(R.dimen.content_margin)
        popup.showPopupNearAnchor(anchorView, offset, Gravity.END, binding.value?.root, false)
    }

    /**
     * This lists each app that can open a geo: URI as a navigation choice, or a single placeholder
     * item when none is found, and always ends with the map pack item. Without an activity the
     * popup opens with an empty list.
     */
    fun showNavigationMenu(anchorView: View?) {
        anchorView ?: return
        val inflater = LayoutInflater.from(anchorView.context)
        val popupBinding = ItemListBinding.inflate(inflater)
        val popup = PopupWindow(popupBinding.root, -2, -2)

        val actions = mutableListOf<ItemState>()
        // The ObjectRef is shared with each DashboardResolveClickListener along with its index, so
        // a click reads its app from this list.
        val mapAppsList = Ref.ObjectRef<List<ResolveInfo>?>()

        val activity = getMainActivity()
        if (activity != null) {
            try {
                val geoUri = Uri.parse("geo:0,0")
                val geoIntent = Intent(Intent.ACTION_VIEW, geoUri)
                // From API 33 the query takes the flags object from PackageFlagsHelper; older
                // versions use the int flag MATCH_DEFAULT_ONLY.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mapAppsList.element = activity.packageManager?.queryIntentActivities(
                        geoIntent, PackageFlagsHelper.resolveInfoFlags()
                    )
                } else {
                    mapAppsList.element = activity.packageManager?.queryIntentActivities(
                        geoIntent, PackageManager.MATCH_DEFAULT_ONLY
                    )
                }
            } catch (e: Exception) {
                // A failed query leaves the list null, which leads to the placeholder item.
                AppLogger.instance.error("Failed to list geo activities")
            }

            if (!mapAppsList.element.isNullOrEmpty()) {
                val count = mapAppsList.element?.size ?: 0
                for (i in 0 until count) {
                    // A missing activityInfo or label shows "...".
                    val label =
                        mapAppsList.element?.get(i)?.activityInfo?.getAppLabel(activity) ?: "..."
                    actions.add(
                        ItemState(
                            viewModel.localization.getFormattedString(
                                R.string.navigation_menu_title, label
                            ), DashboardResolveClickListener(
                                this, popup, mapAppsList, i
                            )
                        )
                    )
                }
            } else {
                actions.add(
                    ItemState(
                        viewModel.localization.getTextResource(R.string.navigation_menu_null_title),
                        DashboardPopupActionListener(this, popup, 0)
                    )
                )
            }

            actions.add(
                ItemState(
                    viewModel.localization.getTextResource(R.string.settings_item_mapPack),
                    DashboardPopupActionListener(this, popup, 1)
                )
            )
        }

        popupBinding.setItems(actions)
        popup.isOutsideTouchable = true
        popup.elevation = viewModel.resourcesProvider.context.resources.getDimension(R.dimen.toolbar_elevation)
        // Unlike the trip menu, this popup animates in with the dialog style and is centred
        // horizontally on the anchor.
        popup.animationStyle = android.R.style.Animation_Dialog

        val offset = viewModel.resourcesProvider.getDimensionPixelSize(R.dimen.content_margin)
        popup.showPopupNearAnchor(anchorView, offset, Gravity.CENTER_HORIZONTAL, binding.value?.root, false)
    }

    /**
     * The car's latitude and longitude go to letBoth together with CommandCallbacks(3), which
     * holds the chosen app (possibly null); a car without a location gives two nulls.
     */
    fun launchNavigation(car: VehicleProfile, target: ResolveInfo?) {
        letBoth(car.location?.latitude, car.location?.longitude, CommandCallbacks(3, target, this))
    }

    /**
     * This gives the layout its view model, so the binding expressions read from it.
     */
    override fun bindView(viewBinding: MainScreenBinding, viewModel: DashboardViewModel) {
        viewBinding.viewModel = viewModel
    }

}
