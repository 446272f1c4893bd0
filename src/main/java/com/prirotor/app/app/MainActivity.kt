/*
 * Hosts the app's navigation graph and side drawer, and gives the screens shared services,
 * dialogs, snackbars, custom tabs, error handling and push routing. Services come from
 * synchronized lazy holders, and the typed getters cast them on first use. Most activity and
 * permission requests use a one-shot callback field: the caller sets it before the request, and
 * onActivityResult or onRequestPermissionsResult invokes it once with the outcome and then clears
 * it. For sign-in, a browser redirect arrives in onNewIntent. There, codeVerifier and
 * identityInfo, kept across recreation through the saved-instance bundle, are used to exchange the
 * returned code. navController exists only after onCreate, and appBarConfig only after
 * setupToolbar, so up navigation needs both to have run.
 */
package com.prirotor.app.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.databinding.ObservableBoolean
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsSession
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.internal.NavigationMenuView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.prirotor.app.entity.identity.IdentityInfoModel
import com.prirotor.app.entity.info.ExtendedInfoModel
import com.prirotor.app.screen.init.InitFragment

import app.ui.binding.InspectBinding
import app.notifications.ServiceLocatorLambda
import com.prirotor.app.R
import errors.AccountDisabledException
import errors.ApiErrorException
import errors.ForbiddenException
import errors.InvalidTokenException
import errors.PushTokenMissingException
import errors.ServerErrorException
import errors.ServiceUnavailableException
import errors.SessionExpiredException
import errors.UnauthorizedException
import app.callbacks.MultiCaseLambda
import app.callbacks2.ActivityAction
import app.callbacks2.ActivityCallbacks
import app.callbacks2.ApiResponseCallback
import app.callbacks2.CarDetailCallback
import app.callbacks2.CarLoadAction
import app.callbacks2.DestinationChangedListener
import app.callbacks2.DismissCallback
import app.callbacks2.InsetsMarginLambda
import app.ui.base.InspectDialogCallbacks
import app.callbacks2.MainActivityAction
import app.callbacks2.PermissionCallback
import app.callbacks2.PushTokenFetcher
import app.callbacks2.RemoteCommandProvider
import app.callbacks2.selectTrip
import app.callbacks2.SuccessMarkerListener
import app.callbacks2.CustomTabsServiceConnection
import app.car.capabilities.CarCapabilities
import app.push.PushNotifier
import app.auth.AppSettings
import app.maps.CacheManager
import app.auth.AuthorizationProvider
import app.auth.InsetsHolder
import app.auth.ResourceText
import app.push.PushPayload
import push.PushMessageParser
import android.content.BroadcastReceiver
import app.car.lambdas.AuthorizationRequestCall
import app.car.lambdas.FetchServiceCoroutine
import app.car.lambdas.RemoteRepository
import app.ui.base.InspectBackHandler
import app.callbacks2.UpdateCheckLambda
import settings.AppSettingsHolder
import app.format.findChildByClass
import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.regex.Pattern

import kotlin.jvm.internal.Lambda

/**
 * Main activity of the app.
 *
 * Hosts the navigation drawer and the navigation graph, shows dialogs and snackbars for the
 * screens and handles API errors, the login flow and push messages.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    SplashScreen.KeepOnScreenCondition {
    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * One-shot answer to permission request 10006. It is invoked with a fresh check of both
     * Bluetooth permissions rather than the raw grant results, then cleared.
     */
    var onPermissionResult: ((Boolean) -> Unit)? = null
    /**
     * Shares its storage with appUpdateListener, so assigning either property replaces the
     * callback seen through the other.
     */
    var photoResultCallback: ((Boolean) -> Any?)? = null
    /**
     * Kept across activity recreation under the key PendingInspectionPhotoId, and restored only
     * when the bundle holds that key.
     */
    var pendingInspectionPhotoId: Long? = null
    var pendingUpdateCallback: UpdateCheckLambda? = null
    /**
     * Kept across recreation under PendingAvatarCarId. A null value is never written, so it comes
     * back as null.
     */
    var pendingAvatarCarId: Long? = null
    var pendingResultAction: Lambda<*>? = null
    var avatarResultCallback: ((Boolean, Uri?) -> Any?)? = null
    var onCustomTabFailed: (() -> Unit)? = null
    /**
     * One-shot answer to activity request 10004. It receives true only for RESULT_OK and is
     * cleared after use.
     */
    var onOverlayResult: ((Boolean) -> Unit)? = null
    /**
     * One-shot answer to activity request 10005. It receives true only for RESULT_OK and is
     * cleared after use.
     */
    var onNotificationResult: ((Boolean) -> Unit)? = null
    /**
     * One-shot answer to permission request 10007. It receives true only when the first grant
     * result is PERMISSION_GRANTED, so an empty result array counts as denied.
     */
    var pendingDialogCallback: ((Boolean) -> Unit)? = null

    /** The result callback of [inspectionPhotoLauncher] (= [photoResultCallback]). */
    var appUpdateListener: ((Boolean) -> Any?)?
        get() = photoResultCallback
        set(value) {
            photoResultCallback = value
        }

    /** The result callback of [avatarLauncher] and [pickerLauncher] (= [avatarResultCallback]). */
    var onBackCallback: ((Boolean, Uri?) -> Any?)?
        get() = avatarResultCallback
        set(value) {
            avatarResultCallback = value
        }

    // Binding to the View
    lateinit var binding: InspectBinding
    /**
     * Assigned in onCreate from the navigation host view. The navigation methods below throw if
     * they run before that.
     */
    lateinit var navController: NavController
    /**
     * Assigned only in setupToolbar. onSupportNavigateUp reads it, so an up action before
     * setupToolbar has run throws UninitializedPropertyAccessException.
     */
    lateinit var appBarConfig: AppBarConfiguration

    /**
     * Only unregistered here. unregisterPushReceiver swallows the exception thrown when the
     * receiver is not currently registered.
     */
    var redirectReceiver: BroadcastReceiver? = null

    /**
     * Called with the code found in a received SMS.
     */
    var smsCodeCallback: ((String?) -> Unit)? = null
    /**
     * onCreate binds the primary custom-tabs connection only while this is still null.
     */
    var primaryCustomTabs: CustomTabsClient? = null
    var customTabsSession: CustomTabsSession? = null
    var extendedInfo: ExtendedInfoModel? = null
    /**
     * Its tokenEndpoint is required for the code exchange in onNewIntent: while this is null, an
     * auth redirect is ignored. It is saved as a Serializable so the exchange still works after
     * recreation.
     */
    var identityInfo: IdentityInfoModel? = null
    /**
     * Sent with the returned authorization code in onNewIntent, and kept across recreation under
     * CodeVerifier.
     */
    var codeVerifier: String? = null
    var fallbackCustomTabs: CustomTabsClient? = null
    /**
     * One-shot answer to permission request 10001, cleared on every branch of that result.
     */
    var pendingCallback: ((Any?) -> Unit)? = null

    /**
     * Uses Kotlin's default lazy mode, which is synchronized, so its value is computed once on
     * first access.
     */
    val pendingTaskLazy: Lazy<Any?> = lazy(ActivityAction(this, 1))
    /**
     * Each service holder below is resolved once, on first access, under a lock. The typed getters
     * cast the value, so a holder with an unexpected type fails with ClassCastException at the
     * first getter call, not here.
     */
    private val sessionStoreLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 12))
    private val insetsHolderLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 13))
    private val apiClientLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 14))
    private val userStoreLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 15))
    private val resourceProviderLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 16))
    private val commandHandlerLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 17))
    /**
     * Left public because pushNotificationsManagerLazy, and through it navigationStateLazy, expose
     * this same Lazy with an unchecked cast.
     */
    val eventBusLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 18))

    /** The insets holder, as the insets listener reads it (= [insetsHolderLazy]). */
    val eventBus: Lazy<Any?> get() = insetsHolderLazy

    /** The HMS availability helper (= [eventBusLazy], ServiceLocatorLambda 18), as push and PUK read it. */
    @Suppress("UNCHECKED_CAST")
    val pushNotificationsManagerLazy: Lazy<CacheManager> get() = eventBusLazy as Lazy<CacheManager>

    /**
     * Returns the very Lazy instance behind pushNotificationsManagerLazy. Because the cast is
     * unchecked, a wrong element type surfaces only when .value is used.
     */
    val navigationStateLazy: Lazy<CacheManager> get() = pushNotificationsManagerLazy

    /** The car list builder (= [backgroundTaskRunnerLazy], ServiceLocatorLambda 19), as selectTrip reads it. */
    val analyticsLazy: Lazy<Any?> get() = backgroundTaskRunnerLazy

    /**
     * Resolves through getUserStore on every read. The JvmName is needed because the default JVM
     * getter name would clash with the getUserStore() function.
     */
    val userStore: AppSettings
        @JvmName("userStoreValue") get() = getUserStore()
    /**
     * Declared after analyticsLazy, which reads it. That is fine because a custom getter runs at
     * call time, after every field is initialized.
     */
    private val backgroundTaskRunnerLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLocatorLambda(this, 19))

    /**
     * A single instance is needed because onCreate adds this exact object to the session store's
     * lists and onDestroy removes it by reference; a fresh instance would never match.
     */
    @Suppress("UNCHECKED_CAST")
    private val dataChangeListener = ActivityAction(this, 2) as () -> Unit

    // Public observables
    @JvmField
    val loadingState = ObservableBoolean(false)

    /**
     * Two separate connection objects are needed because onCreate binds each to the custom-tabs
     * service independently.
     */
    private val customTabConnection = CustomTabsServiceConnection(this, 1)
    private val customTabConnectionFallback = CustomTabsServiceConnection(this, 0)

    /**
     * These launchers must be registered before the activity is STARTED, which field
     * initialization guarantees.
     */
    val inspectionPhotoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityCallbacks(this, 2))
    val avatarLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityCallbacks(this, 3))
    val pickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityCallbacks(this, 4))

    fun getSessionStore() = sessionStoreLazy.value as AuthorizationProvider

    fun getResourceProvider() = resourceProviderLazy.value as ResourceText

    fun getApiClient() = apiClientLazy.value as RemoteRepository

    fun getUserStore() = userStoreLazy.value as AppSettings

    /**
     * Launches in a fresh IO scope that is not tied to the activity lifecycle, so the work keeps
     * running if the activity is destroyed.
     */
    fun selectTrip(carId: Long, items: List<*>, selection: CarCapabilities?) {
        CoroutineScope(Dispatchers.IO).launch { selectTrip(this@MainActivity, items, carId, selection) }
    }

    /**
     * Opens the given [url] in a custom tab, preferring Chrome when it is installed.
     */
    fun openCustomTab(url: String) {
        // Drops any failure handler left from an earlier attempt before this one starts.
        onCustomTabFailed = null
        try {
            AppLogger.info("Opening custom tab: $url")
            // customTabsSession may still be null if the service has not connected yet; the
            // builder accepts a null session.
            val builder = CustomTabsIntent.Builder(customTabsSession)
            builder.setUrlBarHidingEnabled(false)
            builder.setShowTitle(true)
            val customTabsIntent = builder.build()
            val tabIntent = customTabsIntent.intent
            tabIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)
            preferChromeBrowser(customTabsIntent)
            tabIntent.data = Uri.parse(url)
            // Passes the builder's start-animation bundle so the custom tab opens with its
            // configured transition.
            startActivity(tabIntent, customTabsIntent.startAnimationBundle)
        } catch (e: Exception) {
            // Any exception while building or starting the tab is logged and routed to
            // onCreustomTabFailed if one is set, which is then cleared.
            AppLogger.error(e, "Failed to start general custom tab")
            onCustomTabFailed?.invoke()
            onCustomTabFailed = null
        }
    }

    // Show simple info dialog with a single button, optionally notified on dismiss
    fun showMessageDialog(message: CharSequence, onDismiss: (() -> Unit)? = null) {
        // The positive button has no listener of its own, so pressing it just dismisses the
        // dialog. Any dismissal then reaches the onDismiss listener.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(null as CharSequence?)
        builder.setMessage(message)
        builder.setPositiveButton(getResourceProvider().getText(2131952039), null)
        if (onDismiss != null) {
            // Registered as a dismiss listener rather than on the button, so it also fires when
            // the dialog is closed by back or an outside touch.
            builder.setOnDismissListener(DismissCallback(onDismiss))
        }
        builder.create().show()
    }

    /**
     * Asks a yes/no question. Each null button label falls back to a text from the resource
     * provider, and a null title leaves the dialog without a title.
     */
    fun showConfirmDialog(
        message: CharSequence,
        title: CharSequence?,
        positiveButton: CharSequence?,
        negativeButton: CharSequence?,
        callback: ((Boolean) -> Unit)?
    ) {
        // One listener object is shared by both buttons.
        val listener = PermissionCallback(callback, 0)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positiveButton ?: getResourceProvider().getText(2131952195), listener)
        builder.setNegativeButton(negativeButton ?: getResourceProvider().getText(2131952019), listener)
        builder.create().show()
    }

    /**
     * getText keeps any styling in the string resource, where getString would drop it.
     */
    fun showSnackbarById(resId: Int, isLong: Boolean, isError: Boolean) {
        val text = getText(resId)
        showSnackbar(text, isLong, isError)
    }

    /**
     * Shows the snackbar at the top of the coordinator layout, offset by a margin and the window
     * insets. Errors get a tinted background, a different text color, and no line limit on long
     * messages.
     */
    fun showSnackbar(text: CharSequence, isLong: Boolean, isError: Boolean) {
        val snackbar = Snackbar.make(
            binding.coordinatorLayout,
            text,
            if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT
        )
        val group = snackbar.view as? ViewGroup
        if (group != null) {
            val params = group.layoutParams as? CoordinatorLayout.LayoutParams
            if (params != null) {
                val margin = group.resources.getDimensionPixelSize(2131100506)
                val insetsHolder = insetsHolderLazy.value as InsetsHolder
                val marginAction = InsetsMarginLambda(params, margin)
                val insets = insetsHolder.insets
                // If the insets are already known the margin is applied now. Otherwise the action
                // is queued on the holder and applied once the insets arrive, keeping its
                // reference to these layout params.
                if (insets != null) {
                    marginAction.invoke(insets)
                } else {
                    insetsHolder.pendingCallbacks.add(marginAction)
                }
                // Top, horizontally centered, wrapping its content
                params.gravity = 49
                params.width = -2
            }
            if (isError) {
                DrawableCompat.setTint(
                    group.background,
                    ResourcesCompat.getColor(group.resources, 2131034239, theme)
                )
            }
            (group.findChildByClass(TextView::class.java) as TextView?)?.maxLines = Int.MAX_VALUE
        }
        // The text color follows isError, alongside the background tint applied above.
        snackbar.setTextColor(ContextCompat.getColor(this, if (isError) 2131034941 else 2131034145))
        snackbar.show()
    }

    /**
     * Lets callers skip this activity's onBackPressed override, with its drawer and fragment
     * handling, and run the framework's default back behavior directly.
     */
    fun callSuperOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * Unregisters the receiver and (optionally) clears [smsCodeCallback].
     */
    fun unregisterPushReceiver(removeListener: Boolean) {
        redirectReceiver?.let { receiver ->
            try {
                unregisterReceiver(receiver)
            } catch (ignored: Exception) {
            }
        }
        // Passing false keeps a waiting SMS code callback even though the receiver is gone.
        if (removeListener) {
            smsCodeCallback = null
        }
    }

    /**
     * Hides and disables one drawer item. It is called again after setupWithNavController, so the
     * item stays hidden whenever the drawer menu is rebound.
     */
    fun hideUnavailableMenuItem() {
        val navigationView = binding.navView
        navigationView.menu.findItem(2131296770)?.let {
            AppSettingsHolder.get(this)
            it.isVisible = false
            AppSettingsHolder.get(this)
            it.isEnabled = false
        }
    }

    /** After sign-in, before the first screen behind it: the drawer's items as the user may see them. */
    fun prepareNavigation() = hideUnavailableMenuItem()

    /** The session's push registration again (after the PUK step or a granted notification permission). */
    fun refreshSession() = fetchPushToken()

    /**
     * Runs the token fetch in a fresh IO scope that is not tied to the lifecycle. handleError also
     * calls this when a PushTokenMissingException arrives.
     */
    fun fetchPushToken() {
        val action = MultiCaseLambda(this, 1)
        CoroutineScope(Dispatchers.IO).launch { PushTokenFetcher(this@MainActivity, action).fetch() }
    }

    // Keep the splash screen while the init screen is shown
    override fun shouldKeepOnScreen(): Boolean {
        // The splash screen polls this condition while it waits. If the navigation host or its
        // primary fragment is not found yet, the result is false and the splash is released.
        val navHostFragment: Fragment? = supportFragmentManager.findFragmentByTag("nav_host_fragment")
        val contractHolderFragment = navHostFragment?.childFragmentManager?.primaryNavigationFragment
        val currentFragment = contractHolderFragment
        return currentFragment is InitFragment
    }

    // Let the current screen consume the up action first, then navigate up or open the drawer
    override fun onSupportNavigateUp(): Boolean {
        val navHostFragment: Fragment? = supportFragmentManager.findFragmentByTag("nav_host_fragment")
        val contractHolderFragment = navHostFragment?.childFragmentManager?.primaryNavigationFragment

        val currentFragment = contractHolderFragment
        // The current screen gets the first chance, but only if it implements InspectBackHandler.
        val consumed = currentFragment is InspectBackHandler && currentFragment.onNavigateUp()
        if (!consumed) {
            // When NavigationUI cannot navigate up, the drawer is opened as a fallback.
            if (NavigationUI.navigateUp(navController, appBarConfig)) return true
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
        return false
    }

    /**
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12 (S). On
     * older versions the method returns true, and from S on both permissions must be granted.
     */
    fun hasBluetoothPermissions(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || (ContextCompat.checkSelfPermission(
            this, Manifest.permission.BLUETOOTH_SCAN
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED)

    /**
     * Checks whichever permission PrirotorApp.locationPermission names, and compares against
     * PERMISSION_GRANTED, whose value is 0.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            PrirotorApp.locationPermission.value
        ) == 0
    }

    // Locks the drawer closed
    fun lockDrawer() {
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Routes results by request code, and ignores any unlisted code. For 10003, any result other
     * than RESULT_OK opens this package's store page and finishes the activity. For 10008, only
     * RESULT_OK passes the SMS text on; otherwise smsCodeCallback stays set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10003 -> {
                if (resultCode != Activity.RESULT_OK) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                    finish()
                }
            }
            10004 -> {
                onOverlayResult?.invoke(resultCode == Activity.RESULT_OK)
                onOverlayResult = null
            }
            10005 -> {
                onNotificationResult?.invoke(resultCode == Activity.RESULT_OK)
                onNotificationResult = null
            }
            10008 -> {
                if (resultCode == Activity.RESULT_OK) {
                    extractSmsCode(data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE))
                }
            }
        }
    }

    override fun onBackPressed() {
        // An open drawer takes the back press and is closed. Otherwise the current screen may
        // consume the press before the default handling runs.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            val drawer = binding.drawerLayout
            if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START) else drawer.openDrawer(GravityCompat.START)
        } else {
            val navHostFragment: Fragment? = supportFragmentManager.findFragmentByTag("nav_host_fragment")
            val contractHolderFragment = navHostFragment?.childFragmentManager?.primaryNavigationFragment

            val currentFragment = contractHolderFragment
            // The default back action runs unless the current screen is an InspectDialogCallbacks
            // that consumes the press.
            if (!(currentFragment is InspectDialogCallbacks && currentFragment.onBackPressed())) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before setContentView. This activity serves as its
        // keep-on-screen condition.
        installSplashScreen().setKeepOnScreenCondition(this)

        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars. The insets listener and the insets holder then
        // supply the padding and margins.
        window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // Inflate view and obtain an instance of the binding class
        binding = InspectBinding.inflate(layoutInflater)

        // Assign the lifecycle owner and the activity to the binding
        binding.lifecycleOwner = this
        // Gives the layout access to this activity, for example to loadingState.
        binding.activity = this

        setContentView(binding.root)

        // Must come after setContentView, because the navigation host view has to be in the
        // hierarchy or this call throws.
        navController = Navigation.findNavController(this, 2131296834)

        // Register the activity for destination change events
        navController.addOnDestinationChangedListener(DestinationChangedListener(this))

        // Square off the left corners of the navigation drawer
        binding.navView.background.let {
            it as MaterialShapeDrawable
            val shapeAppearanceModel = it.shapeAppearanceModel
            // Starts from the existing shape model, so the right-hand corners keep their shape and
            // only the left corners change.
            it.shapeAppearanceModel = ShapeAppearanceModel.Builder(shapeAppearanceModel)
                .setTopLeftCorner(CornerFamily.CUT, 0f)
                .setBottomLeftCorner(CornerFamily.CUT, 0f)
                .build()
        }

        // Disable hidden menu items
        val navigationView = binding.navView
        navigationView.menu.findItem(2131296770)?.let {
            AppSettingsHolder.get(this)
            it.isVisible = false
            AppSettingsHolder.get(this)
            it.isEnabled = false
        }
        // If the drawer menu's internal list view is found, its vertical scroll bar is hidden.
        navigationView.findChildByClass(NavigationMenuView::class.java)?.isVerticalScrollBarEnabled =
            false

        // Attach handler to drawer menu clicks
        navigationView.setNavigationItemSelectedListener(this)

        // Apply window insets to the view
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ActivityCallbacks(this, 1))

        // Same pattern as in showSnackbar: the action runs now if the insets are known, or waits
        // in the holder's queue until they arrive.
        val insetsHolder = insetsHolderLazy.value as InsetsHolder
        val insetsAction = MainActivityAction(this, 0)
        val insets = insetsHolder.insets
        if (insets != null) {
            insetsAction.invoke(insets)
        } else {
            insetsHolder.pendingCallbacks.add(insetsAction)
        }
        // The same listener is registered for both session outcomes, and onDestroy removes both
        // registrations.
        getSessionStore().successCallbacks.add(dataChangeListener)
        getSessionStore().failureCallbacks.add(dataChangeListener)

        // Bind to the browser's custom tabs service; without a browser package neither connection is bound
        run {
            // A connection is bound only when no client is held yet.
            if (primaryCustomTabs == null) {
                val servicePackage = CustomTabsClient.getPackageName(this, null) ?: return@run
                customTabConnection.a = applicationContext
                // The intent uses the standard Custom Tabs service action, and is limited to the
                // resolved browser package when that package name is not empty.
                val i = Intent("android.support.customtabs.action.CustomTabsService")
                if (!TextUtils.isEmpty(servicePackage)) {
                    i.setPackage(servicePackage)
                }
                // BIND_WAIVE_PRIORITY keeps this binding from raising the browser process's
                // priority.
                bindService(
                    i,
                    customTabConnection,
                    Context.BIND_AUTO_CREATE or Context.BIND_WAIVE_PRIORITY
                )
            }

            // Binds the second connection object to the same service package, independently of the
            // first.
            if (fallbackCustomTabs == null) {
                val servicePackage = CustomTabsClient.getPackageName(this, null)
                if (servicePackage != null) {
                    customTabConnectionFallback.a = applicationContext
                    val i = Intent("android.support.customtabs.action.CustomTabsService")
                    if (!TextUtils.isEmpty(servicePackage)) {
                        i.setPackage(servicePackage)
                    }
                    bindService(
                        i,
                        customTabConnectionFallback,
                        Context.BIND_AUTO_CREATE or Context.BIND_WAIVE_PRIORITY
                    )
                }
            }
        }
        hideUnavailableMenuItem()

        // Handle push messages received via notification
        PushMessageParser.parse(intent)?.let {
            // Handles a push payload carried by the launching intent. Payloads that arrive while
            // the activity is alive come through onNewIntent.
            handlePushMessage(it)
        }
    }

    override fun onDestroy() {
        // Removes the same listener instance that onCreate added, so the session store no longer
        // holds this activity after it is destroyed.
        val listeners = getSessionStore().successCallbacks
        listeners.remove(dataChangeListener)
        getSessionStore().failureCallbacks.remove(dataChangeListener)
        super.onDestroy()
    }

    /**
     * Maps drawer item ids to destinations or actions. The drawer closes only for handled ids; an
     * unrecognized id returns false and leaves the drawer open. One item asks for confirmation,
     * and another opens a fixed web page in a custom tab.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            2131296270 -> {
                navController.navigate(2131296271, null, null)
            }
            2131296487 -> {
                navController.navigate(2131296488, null, null)
            }
            2131296520 -> {
                navController.navigate(2131296521, null, null)
            }
            2131296673 -> {
                navController.navigate(2131296674, null, null)
            }
            2131296769 -> {
                showConfirmDialog(
                    message = getResourceProvider().getText(2131951910),
                    title = getResourceProvider().getText(2131951911),
                    positiveButton = getResourceProvider().getText(2131951909),
                    negativeButton = getResourceProvider().getText(2131951761),
                    callback = MainActivityAction(this, 1)
                )
            }
            2131296770 -> if (application is PrirotorApp) {
            }
            2131296915 -> openCustomTab("https://portal.vendor.example/dashboard/")
            2131296950 -> {
                navController.navigate(2131296951, null, null)
            }
            else -> return false
        }
        binding.drawerLayout.closeDrawers()
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The auth redirect is recognized by its host alone, compared case-insensitively. The same
        // intent is then also checked for a push payload.
        val data = intent?.data
        if (data != null && data.host.equals("auth.result", ignoreCase = true)) {
            AppLogger.debug("Got auth result: ${data.host}")
            val tokenEndpoint = identityInfo?.tokenEndpoint
            if (tokenEndpoint != null) {
                AppLogger.info("redirectURI: exampleapp://auth.result")
                val repository = getApiClient()
                // getQueryParameter returns null when the redirect carries no code. That null is
                // passed on as it is.
                val code = data.getQueryParameter("code")
                val verifier = codeVerifier
                val clientId = getUserStore().getClientId()
                val callback = ApiResponseCallback(this, 0)
                // The exchange runs through a PushNotifier built from the repository's
                // authorization provider and Gson instance. The result goes to
                // ApiResponseCallback.
                PushNotifier(repository.authorizationProvider, repository.gson).executeWithTokenRefresh(
                    timeoutAction = AuthorizationRequestCall(repository, tokenEndpoint, code, verifier, clientId),
                    callback = callback
                )
            }
        }

        // Handle push messages received via notification
        intent?.let {
            PushMessageParser.parse(it)?.run {
                handlePushMessage(this)
            }
        }
    }

    /**
     * Detaches the activity from the remote command provider while it is paused. onResume attaches
     * it again.
     */
    override fun onPause() {
        (commandHandlerLazy.value as RemoteCommandProvider).hostActivity = null
        super.onPause()
    }

    /**
     * Routes permission answers by request code and ignores any other code. Every handled branch
     * clears its callback after one use.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            10006 -> {
                // Scan & Connect permissions status callback
                onPermissionResult?.invoke(hasBluetoothPermissions())
                onPermissionResult = null
            }
            10007 -> {
                // The notification permission's answer (PermissionRequester kind 1)
                pendingDialogCallback?.invoke(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                pendingDialogCallback = null
            }
            10001 -> {
                // Permission approved
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingCallback?.invoke(true)
                    pendingCallback = null
                } else if (permissions.isNotEmpty() && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {
                    pendingCallback?.invoke(
                        ContextCompat.checkSelfPermission(
                            this,
                            PrirotorApp.locationPermission.value
                        ) == PackageManager.PERMISSION_GRANTED
                    )
                    pendingCallback = null
                } else {
                    pendingCallback?.invoke(false)
                    pendingCallback = null
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Each field is read only when its key is present, because getLong would otherwise return
        // 0 instead of leaving null. From API 33 the typed getSerializable overload is used.
        savedInstanceState.run {
            if (containsKey("PendingInspectionPhotoId"))
                pendingInspectionPhotoId = getLong("PendingInspectionPhotoId")
            if (containsKey("PendingAvatarCarId"))
                pendingAvatarCarId = getLong("PendingAvatarCarId")
            if (containsKey("IdentityInfo"))
                identityInfo =
                    if (Build.VERSION.SDK_INT >= 33) {
                        getSerializable("IdentityInfo", IdentityInfoModel::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        this.getSerializable("IdentityInfo") as? IdentityInfoModel
                    }
            if (containsKey("CodeVerifier"))
                codeVerifier = getString("CodeVerifier")
        }
    }

    override fun onResume() {
        super.onResume()
        (commandHandlerLazy.value as RemoteCommandProvider).hostActivity = this
        AppSettingsHolder.get(this)
        AppSettingsHolder.get(this)

        // Checks for an app update on every resume. Only the success path has a listener, so a
        // failed query is ignored.
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener(SuccessMarkerListener(UpdateCheckLambda(2, appUpdateManager, this), 1))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only non-null values are written, which keeps restored fields null when they were null
        // before.
        pendingInspectionPhotoId?.apply { outState.putLong("PendingInspectionPhotoId", this) }
        pendingAvatarCarId?.apply { outState.putLong("PendingAvatarCarId", this) }
        identityInfo?.apply { outState.putSerializable("IdentityInfo", this) }
        codeVerifier?.apply { outState.putString("CodeVerifier", this) }
    }

    /**
     * Maps a failure to user feedback; the first matching type wins. Example: handleError(null)
     * reaches the else branch, where both message lookups are null, so the generic resource string
     * is shown as a long error snackbar.
     */
    fun handleError(throwable: Throwable?) {
        when (throwable) {
            is SocketTimeoutException -> showSnackbarById(2131951801, false, true)
            is UnknownHostException -> showSnackbarById(2131952024, false, false)
            is SessionExpiredException -> {
                showSnackbarById(2131952164, false, true)
                // Besides the snackbar, a SessionExpiredException clears the stored access-token
                // expiration.
                getUserStore().setAccessTokenExpiration(null)
            }
            is UnauthorizedException,
            is ForbiddenException,
            is InvalidTokenException,
            is AccountDisabledException -> {
                showSnackbarById(2131952025, false, true)
                showLoginPrompt()
            }
            is ApiErrorException -> {
                // The text falls back in order: the error body's message, then the exception
                // message, then the generic string.
                showSnackbar(throwable.errorBody?.errorMessage() ?: throwable.message
                ?: getString(2131952166), true, true)
            }
            is PushTokenMissingException -> {
                // This error shows nothing to the user; the push token is simply fetched again.
                fetchPushToken()
            }
            is ServerErrorException,
            is ServiceUnavailableException -> {
                showSnackbarById(2131952032, false, true)
            }
            else -> {
                showSnackbar(StringBuilder(throwable?.localizedMessage
                    ?: throwable?.message ?: getString(2131952166)), true, true)
            }
        }
    }

    /**
     * Handles the click on a push [message] once the session is available.
     */
    fun handlePushMessage(message: PushPayload) {
        AppLogger.debug("handlePushMessageClick: $message")
        // Routing waits until the session store has fetched the current authorization, and nothing
        // happens when none is found. The "carRemoved" and "reservation" messages pop the whole
        // back stack, including the graph root, before navigating.
        getSessionStore().fetchCurrentAuthorization2 {
            // The routing of DispatchLambda's kind 2 (that R8-merged class stays out of the
            // build): a push is dropped when nobody is signed in. Unrecognised message types fall
            // through to loadInspectionPhoto with false.
            if (getSessionStore().currentAuthorization != null) {
                val toTop = NavOptions.Builder().setPopUpTo(R.id.mobile_navigation, true).build()
                when (message.messageType()) {
                    "carAdded" -> loadInspectionPhoto(message.messageId(), true)
                    "carRemoved" -> navController.navigate(R.id.carsListFragment, null, toTop)
                    "reservation" -> navController.navigate(R.id.reservationsFragment, null, toTop)
                    else -> loadInspectionPhoto(message.messageId(), false)
                }
            }
        }
    }

    fun extractSmsCode(message: String?) {
        val code = message?.let {
            // Takes the first standalone run of exactly six digits. Example: "Code 123456 expires"
            // gives "123456", while "1234567" has no word boundary after six digits, so the result
            // is null. The callback is invoked even with null and then cleared.
            val pattern = Pattern.compile("(\\b\\d{6}\\b)")
            val matcher = pattern.matcher(it)
            if (matcher.find()) {
                matcher.group(0)
            } else {
                null
            }
        }
        smsCodeCallback?.invoke(code)
        smsCodeCallback = null
    }

    fun showLoginPrompt() {
        @Suppress("UNCHECKED_CAST")
        getSessionStore().clearUserData2(ActivityAction(this, 0) as () -> Unit)
    }

    /**
     * Loads the car with [carId] and shows its detail screen.
     */
    fun loadInspectionPhoto(
        carId: Long?,
        listLoaded: Boolean
    ) {
        // Sets the loading flag at the start. Only the navigation branches reset it here; the
        // asynchronous branches leave that to their callbacks.
        val inspectionViewModel = loadingState
        carId?.let {
            inspectionViewModel.set(true)
            if (listLoaded) {
                // With listLoaded true, the car is resolved through a user-profile fetch, without
                // checking the active car first.
                getApiClient().fetchUserProfile(CarDetailCallback(it, this), true)
            } else {
                val currentInspectionID = getUserStore().getActiveCarId()
                when {
                    // Example: the active car is 7. For carId 8 the car is fetched in the
                    // background; for carId 7 it navigates straight to the detail destination,
                    // unless that is already shown, popping up to 2131296833 inclusive.
                    currentInspectionID == null || it != currentInspectionID -> {
                        val repository = getApiClient()
                        val callback = CarLoadAction(it, this)
                        @Suppress("UNCHECKED_CAST")
                        CoroutineScope(Dispatchers.IO).launch(block = FetchServiceCoroutine(callback, repository, null) as suspend CoroutineScope.() -> Unit)
                    }
                    else -> {
                        if (navController.currentDestination?.id != 2131296546) {
                            navController.navigate(
                                2131296546,
                                null,
                                NavOptions.Builder().setPopUpTo(2131296833, true).build()
                            )
                        }
                        inspectionViewModel.set(false)
                    }
                }
            }
        } ?: run {
            // With no carId the same destination is opened directly and the loading flag is
            // cleared.
            navController.navigate(
                2131296546,
                null,
                NavOptions.Builder().setPopUpTo(2131296833, true).build()
            )
            inspectionViewModel.set(false)
        }
    }

    fun preferChromeBrowser(customTabsIntent: CustomTabsIntent) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example"))

        // Lists every activity that can open a web link; MATCH_ALL includes browsers that are not
        // the default. From API 33 the ResolveInfoFlags overload is used.
        val browserList = if (Build.VERSION.SDK_INT >= 33) {
            packageManager?.queryIntentActivities(
                browserIntent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong())
            )
        } else {
            packageManager?.queryIntentActivities(browserIntent, PackageManager.MATCH_ALL)
        }
        val chromeItem = browserList?.find {
            it.activityInfo?.packageName == "com.android.chrome"
        }
        AppLogger.info("chromeItem: $chromeItem, browserList: $browserList")
        // If the package com.android.chrome is among them, the tab intent is pinned to it.
        // Otherwise the system chooses the browser.
        if (chromeItem != null) {
            customTabsIntent.intent.setPackage("com.android.chrome")
        }
    }

    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        // The two ids listed are top-level destinations: they show the drawer icon instead of an
        // up arrow.
        appBarConfig = AppBarConfiguration(
            setOf(
                2131296546,
                2131296760
            ), binding.drawerLayout
        )
        setupActionBarWithNavController(navController, appBarConfig)
        binding.navView.setupWithNavController(navController)
        // setupWithNavController installs its own item listener, so this activity is set again as
        // the listener so that onNavigationItemSelected still handles the clicks.
        binding.navView.setNavigationItemSelectedListener(this)
        hideUnavailableMenuItem()
    }

    // Show simple info dialog with a single button
    fun showNeutralDialog(text: CharSequence, listener: () -> Unit) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(text)
        // The dialog has a single neutral button, whose listener is wrapped in PermissionCallback.
        builder.setNeutralButton(getResourceProvider().getText(2131952039), PermissionCallback(listener, 2))
        builder.create().show()
    }
}
