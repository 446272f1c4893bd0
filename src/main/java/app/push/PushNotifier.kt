/*
 * Bundles several unrelated roles into one class: an integer kind set by each constructor, and
 * three untyped slots whose meaning depends on that kind. REST calls go through
 * executeWithTokenRefresh, which renews an expired access token before handing the request to
 * executeRequest. showNotification turns a push message into a posted system notification.
 * sendRequest chooses between a bound HTTP service and a client built from stored options. The
 * setters and build methods check and assemble AES-CMAC parameters and keys, and onItemClick acts
 * on a picked place or vehicle. Each method casts the slots to what its own role's constructor
 * stored, so a slot filled by another role throws ClassCastException.
 */
package app.push

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Choreographer
import android.widget.PopupWindow
import androidx.core.app.NotificationCompat
import app.auth.AppSettings
import app.auth.AuthorizationProvider
import app.bytes.KeyMaterial
import app.callbacks.ItemHandler
import app.car.db.CarDeleteQuery
import app.car.db.VehicleProfile
import app.car.lambdas.AuthType
import app.car.lambdas.DelayedRequest
import app.car.lambdas.RequestTask
import app.car.lambdas.RestCallback
import app.compat.ColorResources
import app.concurrent.CoroutineLauncher
import app.concurrent.DispatcherProvider
import app.concurrent.ScopeFactory
import app.concurrent.TaskScope
import app.car.lambdas.TokenRefreshRequestTask
import app.crypto.AesCmacParameters
import app.crypto.AesCmacVariant
import app.diagnostics.LogUtil
import app.errors.ServiceException
import app.fcm.PushMessage
import app.http.HttpRequestOptions
import app.ui.menu.ItemState
import app.keys.AesCmacKey
import app.keys.AesCmacSpec
import app.keys.KeyIdVariant
import app.logging.AppLogger
import app.observable.value
import app.notification.BigTextLayout
import app.notification.NotificationBuilder
import app.secret.CheckedListener
import app.status.SendStatus
import app.system.NotificationManagers
import app.ui.edit.SettingsEditField
import app.util.ContextProvider
import app.widget.FrameCallback
import com.google.android.gms.common.internal.Preconditions
import com.google.firebase.messaging.ImageDownload
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.huawei.location.lite.common.http.HttpConfigInfo
import com.huawei.location.lite.common.http.c_2
import com.huawei.location.lite.common.http.d_2
import com.huawei.location.lite.common.http.e_2
import com.huawei.location.lite.common.http.i
import com.huawei.location.lite.common.http.j_2
import com.huawei.location.lite.common.http.request.BaseRequest
import com.prirotor.app.entity.place.PlaceModel
import com.prirotor.app.repository.AppDatabase
import com.prirotor.app.screen.dashboard.DashboardFragment
import org.koin.core.Koin
import messaging.MessagingIds
import java.net.MalformedURLException
import java.net.URL
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

// kind selects the role of an instance; the three slots hold the state of that role
class PushNotifier : ItemHandler {
    /**
     * onItemClick branches on this value, treating 9 as the place picker and every other value as
     * the vehicle picker; the other methods do not read it.
     */
    @JvmField
    public var kind = 0
    /**
     * Depending on the role, holds the authorization provider, the image-download executor, the
     * HTTP config, the CMAC key size or parameters, or the first string joined by getSignString.
     */
    @JvmField
    public var slotB: Any? = null
    /**
     * Depending on the role, holds the Gson mapper, a Context, the CMAC tag size or key material,
     * or the second string joined by getSignString.
     */
    @JvmField
    public var slotC: Any? = null
    /**
     * Depending on the role, holds the AuthType, the PushMessage, the HTTP request options, a
     * SendStatus, an optional CMAC key ID, or the third string used by getAppAuthJws.
     */
    @JvmField
    public var slotD: Any? = null

    /**
     * REST role (kind 8): executeWithTokenRefresh reads the provider from slotB and passes the
     * AuthType in slotD to the refresh task, while slotC keeps the Gson instance.
     */
    constructor(authorizationProvider: AuthorizationProvider, gson: Gson) {
        this.kind = 8
        this.slotB = authorizationProvider
        this.slotC = gson
        this.slotD = AuthType.Generic
    }

    /**
     * Kind 3 stores the Koin container with an empty concurrent map in slotC and an empty plain
     * HashMap in slotD; none of the methods here read them.
     */
    constructor(_koin: Koin) {
        this.kind = 3
        this.slotB = _koin
        this.slotC = ConcurrentHashMap<Any, Any>()
        this.slotD = HashMap<Any?, Any?>()
    }

    /**
     * Notification role (kind 12) used by showNotification: slotB is the executor that runs the
     * image download, slotC the Context and slotD the incoming PushMessage.
     */
    constructor(context: Context, settings: PushMessage, executor: ExecutorService) {
        this.kind = 12
        this.slotB = executor
        this.slotC = context
        this.slotD = settings
    }

    /**
     * Kind 5 keeps the given object plus a FrameCallback built with this instance and 1.
     * Choreographer.getInstance is per-thread, so this must run on a thread that has a Looper.
     */
    constructor(tagged: Any) {
        this.kind = 5
        this.slotB = tagged
        this.slotC = Choreographer.getInstance()
        this.slotD = FrameCallback(this, 1)
    }

    /**
     * Only 7 is kept as given, with SendStatus.UNKNOWN in slotD. Any other value, for example 4,
     * is overwritten to 6, and the instance is set up for sendRequest using the context from
     * ContextProvider.
     */
    constructor(kind: Int) {
        this.kind = kind
        if (kind == 7) {
            this.slotD = SendStatus.UNKNOWN
            return
        }
        // any other kind becomes an HTTP client with 30 s timeouts
        this.kind = 6
        val httpRequestOptions = HttpRequestOptions().also {
            it.connectTimeout = 30000
            it.readTimeout = 30000
        }
        this.slotC = ContextProvider.get()
        this.slotB = HttpConfigInfo(e_2())
        this.slotD = httpRequestOptions
    }

    /**
     * Sets only the kind and ignores the flag, so all three slots stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Stores the three values in order into slotB, slotC and slotD under the given kind. The
     * caller must pass the types that role's methods cast to; kind 9 for onItemClick expects a
     * PlaceModel, a PopupWindow and a SettingsEditField.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.slotB = first
        this.slotC = second
        this.slotD = third
    }

    /**
     * Database role (kind 0): slotB holds the database, slotC a FavoriteInsertAdapter and slotD a
     * CarDeleteQuery built with 9.
     */
    constructor(database: AppDatabase) {
        this.kind = 0
        this.slotB = database
        this.slotC = FavoriteInsertAdapter(database)
        CarDeleteQuery(database, 8)
        this.slotD = CarDeleteQuery(database, 9)
    }

    /**
     * HTTP role (kind 6) used by sendRequest. A null context falls back to ContextProvider.get()
     * and a null config to a new HttpConfigInfo, so slotB and slotC are not left null by this
     * constructor.
     */
    public constructor(
        options: HttpRequestOptions,
        context: Context?,
        info: HttpConfigInfo?,
    ) {
        this.kind = 6
        this.slotC = context ?: ContextProvider.get()
        this.slotB = info ?: HttpConfigInfo(e_2())
        this.slotD = options
    }

    /**
     * Supplies request options with 30000 ms connect and read timeouts, matching what the kind
     * constructor builds for non-7 values.
     */
    public constructor(context: Context?, info: HttpConfigInfo?) : this(
        HttpRequestOptions().apply {
            this.connectTimeout = 30000
            this.readTimeout = 30000
        },
        context,
        info,
    )

    /**
     * Appends the third string in slotD to the signed string, so slots h, p and s give h.p.s. A
     * null or empty value in any of the three slots throws ServiceException 2001 before anything
     * is joined.
     */
    @Throws(ServiceException::class)
    public fun getAppAuthJws(): String {
        if (TextUtils.isEmpty(this.slotB as String?) || TextUtils.isEmpty(this.slotC as String?) || TextUtils.isEmpty(this.slotD as String?)) {
            throw ServiceException(2001L, "get  AppAuthtication JWS is empty...")
        }
        return getSignString() + "." + (this.slotD as String)
    }

    /**
     * Joins slotB and slotC with a dot, so h and p give h.p. Either one being null or empty throws
     * ServiceException 2001; getAppAuthJws calls this, so the same check applies there.
     */
    @Throws(ServiceException::class)
    public fun getSignString(): String {
        if (TextUtils.isEmpty(this.slotB as String?) || TextUtils.isEmpty(this.slotC as String?)) {
            throw ServiceException(2001L, "Get AppAuthtication signStr error")
        }
        return (this.slotB as String) + "." + (this.slotC as String)
    }

    /**
     * Uses the key size stored by setKeySize in slotB, the tag size stored by setTagSize in slotC
     * and the variant placed in slotD. Any of them still unset throws GeneralSecurityException, so
     * all three must be set before building.
     */
    @Throws(GeneralSecurityException::class)
    public fun buildCmacParameters(): AesCmacParameters {
        val keySize = this.slotB as Int? ?: throw GeneralSecurityException("key size not set")
        val tagSize = this.slotC as Int? ?: throw GeneralSecurityException("tag size not set")
        val variant = this.slotD as AesCmacVariant? ?: throw GeneralSecurityException("variant not set")
        return AesCmacParameters(keySize, tagSize, variant)
    }

    /**
     * Builds a key from the parameters in slotB, the key material in slotC and an optional ID in
     * slotD. An ID must be present exactly when the variant is not NO_ID, and any other variant
     * throws IllegalStateException.
     */
    @Throws(GeneralSecurityException::class)
    public fun buildCmacKey(): AesCmacKey {
        val parameters = this.slotB as AesCmacSpec? ?: throw GeneralSecurityException("Cannot build without parameters and/or key material")
        val keyMaterial = this.slotC as CheckedListener? ?: throw GeneralSecurityException("Cannot build without parameters and/or key material")
        // Compares byte counts, so 32-byte material matches only parameters whose key size is 32.
        if (parameters.keySize != (keyMaterial.bytes as KeyMaterial).data.size) {
            throw GeneralSecurityException("Key size mismatch")
        }
        val keyId = this.slotD as Int?
        val variant = parameters.variant
        if (variant != KeyIdVariant.NO_ID && keyId == null) {
            throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
        }
        if (variant == KeyIdVariant.NO_ID && keyId != null) {
            throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
        }
        // The output prefix is empty for NO_ID; otherwise it is five bytes, a marker byte followed
        // by the ID in big-endian order. For example, ID 258 with ID_MARKER_ZERO yields 00 00 00
        // 01 02.
        val outputPrefix = if (variant == KeyIdVariant.NO_ID) {
            KeyMaterial.create(ByteArray(0))
        } else if (variant == KeyIdVariant.ID_MARKER_ZERO) {
            KeyMaterial.create(
                ByteBuffer.allocate(5).put(0.toByte()).putInt(keyId!!)
                    .array()
            )
        } else {
            if (variant != KeyIdVariant.ID_MARKER_ONE) {
                throw IllegalStateException("Unknown AesEaxParameters.Variant: " + parameters.variant)
            }
            KeyMaterial.create(ByteBuffer.allocate(5).put(1.toByte()).putInt(keyId!!).array())
        }

        return AesCmacKey(parameters, keyMaterial.bytes as KeyMaterial, outputPrefix, keyId)
    }

    /**
     * Runs the optional mainAction at once on a new background scope. It then either sends the
     * request directly or, when the stored access token has expired, hands the request pieces to
     * the provider's token refresh. Passing isRetryTokenRefresh as true skips the expiry check, so
     * that call never requests a refresh from here.
     */
    public fun executeWithTokenRefresh(
        mainAction: (() -> Any?)? = null,
        onResponse: ((Any?) -> Unit)? = null,
        timeoutAction: () -> Any?,
        callback: RestCallback,
        isRetryTokenRefresh: Boolean = false,
    ) {
        // One scope is shared by mainAction, the refresh task and the request, so all of them run
        // on the same background dispatcher.
        val scope = ScopeFactory.create(DispatcherProvider.background)
        if (mainAction != null) {
            CoroutineLauncher.launch(scope, DelayedRequest(mainAction, callback, null))
        }
        if (!isRetryTokenRefresh) {
            val authProvider = this.slotB as AuthorizationProvider
            if (authProvider.currentAuthorization != null) {
                val settings: AppSettings = authProvider.settings
                // The expiration is cached in settings. When it is missing it is loaded from
                // preferences, and a stored value of 0 or less is kept as null.
                if (settings.accessTokenExpiration == null) {
                    val prefs = settings.getPrefs()
                    val stored = prefs.getLong("AccessTokenExpiration", 0L)
                    settings.accessTokenExpiration = if (stored > 0) stored else null
                }
                val expiration = settings.accessTokenExpiration
                // A null expiration counts as 0, so an unknown expiry always leads to a refresh
                // unless user data is being cleared. For example, an expiration of 1000 against a
                // current time of 2000 refreshes.
                if ((expiration ?: 0L) <= System.currentTimeMillis() && !authProvider.clearingUserData.value) {
                    AppLogger.instance.debug("Gonna refresh access token before executing REST call")
                    // The request pieces go to the refresh task instead of being sent here, and
                    // the return keeps the direct call below from also running.
                    authProvider.requestTokenRefresh(
                        TokenRefreshRequestTask(
                            this,
                            scope,
                            timeoutAction,
                            onResponse,
                            callback,
                            this.slotD as AuthType,
                            0
                        )
                    )
                    return
                }
            }
        }
        // Reached when no authorization exists, the token is still valid, user data is being
        // cleared, or the call is a retry.
        executeRequest(scope, timeoutAction, onResponse, callback, false)
    }

    /**
     * Launches a RequestTask on the given scope carrying the action, the callbacks, this instance
     * and the retry flag. It returns at once without waiting for the result.
     */
    fun executeRequest(
        scope: TaskScope,
        timeoutAction: (() -> Any?)?,
        onResponse: ((Any?) -> Unit)?,
        callback: RestCallback,
        isRetry: Boolean,
    ) {
        CoroutineLauncher.launch(
            scope,
            RequestTask(timeoutAction, this, scope, onResponse, callback, isRetry, null),
        )
    }

    /**
     * Posts a notification for the push message in slotD and returns true. It returns false
     * without posting when the app's process is in the foreground outside keyguard input mode. A
     * message flagged gcm.n.noui returns true without posting anything.
     */
    public fun showNotification(): Boolean {
        val push = this.slotD as PushMessage
        if (push.hasFlag("gcm.n.noui")) {
            return true
        }
        val appContext = this.slotC as Context
        // The foreground check runs only while keyguard input restriction is off; in restricted
        // mode the notification is always built.
        if (!(appContext.getSystemService("keyguard") as KeyguardManager).inKeyguardRestrictedInputMode()) {
            val myPid = android.os.Process.myPid()
            val runningAppProcess = (appContext.getSystemService("activity") as ActivityManager).getRunningAppProcesses()
            if (runningAppProcess != null) {
                // Scans the running processes for this pid. If the pid is not found, or the list
                // is null, the method goes on to build the notification.
                val iterator = runningAppProcess.iterator()
                while (iterator.hasNext()) {
                    val runningAppProcessInfo = iterator.next()
                    if (runningAppProcessInfo.pid == myPid) {
                        // the app is in the foreground: let it handle the message itself
                        if (runningAppProcessInfo.importance == 100) {
                            return false
                        }
                        break
                    }
                }
            }
        }
        val imageUrl = push.getString("gcm.n.image")
        // A malformed image URL is logged, and the notification is shown without an image.
        val imageDownload = if (!TextUtils.isEmpty(imageUrl)) {
            try {
                ImageDownload.create(imageUrl)
            } catch (e: MalformedURLException) {
                Log.w("FirebaseMessaging", "Not downloading image, bad URL: $imageUrl")
                null
            }
        } else {
            null
        }
        if (imageDownload != null) {
            val executorService = this.slotB as ExecutorService
            // The download starts now so it overlaps with building the notification; its result is
            // awaited near the end with a 5 second limit.
            imageDownload.start(executorService)
        }
        val context = this.slotC as Context
        val pushMessage = push
        val packageManager = context.getPackageManager()
        val packageName = context.getPackageName()
        var bundle: Bundle = Bundle.EMPTY
        try {
            // Manifest metadata supplies the default channel, icon and color. If it cannot be
            // read, the empty bundle makes those lookups fall through to their own fallbacks.
            val applicationInfo = packageManager.getApplicationInfo(packageName, 128)
            if (applicationInfo != null && applicationInfo.metaData != null) {
                bundle = applicationInfo.metaData
            }
        } catch (e2: PackageManager.NameNotFoundException) {
            Log.w("FirebaseMessaging", "Couldn't get own application info: $e2")
        }
        val requestedChannel = pushMessage.getString("gcm.n.android_channel_id")
        // Channel order is the requested channel if the app created it, then the manifest default
        // if created, then the fallback channel, which is created on first use. Below API 26, or
        // when the app targets below 26, the channel is null.
        val channelId: String? = run channel@{
            if (Build.VERSION.SDK_INT < 26) {
                return@channel null
            }
            try {
                if (context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion < 26) {
                    return@channel null
                }
            } catch (e3: PackageManager.NameNotFoundException) {
                return@channel null
            }
            val byContext = NotificationManagers.get(context) as NotificationManager
            if (!TextUtils.isEmpty(requestedChannel)) {
                if (byContext.getNotificationChannel(requestedChannel!!) != null) {
                    return@channel requestedChannel
                }
                Log.w(
                    "FirebaseMessaging",
                    "Notification Channel requested ($requestedChannel) has not been created by the app. Manifest configuration, or default, value will be used."
                )
            }
            val manifestChannel = bundle.getString("com.google.firebase.messaging.default_notification_channel_id")
            if (!TextUtils.isEmpty(manifestChannel)) {
                if (byContext.getNotificationChannel(manifestChannel!!) != null) {
                    return@channel manifestChannel
                }
                Log.w(
                    "FirebaseMessaging",
                    "Notification Channel set in AndroidManifest.xml has not been created by the app. Default value will be used."
                )
            } else {
                Log.w(
                    "FirebaseMessaging",
                    "Missing Default Notification Channel metadata in AndroidManifest. Default value will be used."
                )
            }
            // The fallback channel is created once. Its name comes from a string resource, or Misc
            // when that resource is absent.
            if (byContext.getNotificationChannel("fcm_fallback_notification_channel") == null) {
                val identifier = context.getResources().getIdentifier("fcm_fallback_notification_channel_label", "string", context.getPackageName())
                val name = if (identifier == 0) {
                    Log.e(
                        "FirebaseMessaging",
                        "String resource \"fcm_fallback_notification_channel_label\" is not found. Using default string channel name."
                    )
                    "Misc"
                } else {
                    context.getString(identifier)
                }
                byContext.createNotificationChannel(android.app.NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT))
            }
            "fcm_fallback_notification_channel"
        }
        val packageName1 = context.getPackageName()
        val resources: Resources = context.getResources()
        val packageManager1 = context.getPackageManager()
        val builder = NotificationBuilder(context, channelId)
        // Title and body are read through getLocalizedString with the app's resources, and each is
        // set only when non-empty. The body also becomes the text of an expanded big-text style.
        val title = pushMessage.getLocalizedString(resources, packageName1, "gcm.n.title")
        if (!TextUtils.isEmpty(title)) {
            builder.contentTitle = NotificationBuilder.boldText(title)
        }
        val body = pushMessage.getLocalizedString(resources, packageName1, "gcm.n.body")
        if (!TextUtils.isEmpty(body)) {
            builder.contentText = NotificationBuilder.boldText(body)
            val bigTextStyle = BigTextLayout()
            bigTextStyle.text = NotificationBuilder.boldText(body)
            builder.setStyle(bigTextStyle)
        }
        // Icon lookup order is a named drawable, a named mipmap, the manifest default icon, the
        // app's own icon, and finally the platform default icon. Each step runs only if the one
        // before gave no existing resource.
        val iconName = pushMessage.getString("gcm.n.icon")
        var iconId = 0
        if (!TextUtils.isEmpty(iconName)) {
            val drawableId = resources.getIdentifier(iconName, "drawable", packageName1)
            if (drawableId != 0 && MessagingIds.hasResource(resources, drawableId)) {
                iconId = drawableId
            } else {
                val mipmapId = resources.getIdentifier(iconName, "mipmap", packageName1)
                if (mipmapId != 0 && MessagingIds.hasResource(resources, mipmapId)) {
                    iconId = mipmapId
                } else {
                    Log.w(
                        "FirebaseMessaging",
                        "Icon resource $iconName not found. Notification will use default icon."
                    )
                }
            }
        }
        if (iconId == 0) {
            val manifestIcon = bundle.getInt("com.google.firebase.messaging.default_notification_icon", 0)
            iconId = if (manifestIcon != 0 && MessagingIds.hasResource(resources, manifestIcon)) {
                manifestIcon
            } else {
                try {
                    packageManager1.getApplicationInfo(packageName1, 0).icon
                } catch (e4: PackageManager.NameNotFoundException) {
                    Log.w("FirebaseMessaging", "Couldn't get own application info: $e4")
                    0
                }
            }
        }
        // Final guard so the notification always gets an existing small icon, even when the
        // application icon is 0 or cannot be found.
        if (iconId == 0 || !MessagingIds.hasResource(resources, iconId)) {
            iconId = android.R.drawable.sym_def_app_icon
        }
        builder.notification.icon = iconId
        // gcm.n.sound2 takes precedence over gcm.n.sound. The word default, or a name with no
        // matching raw resource, selects the system default URI; otherwise a resource URI for the
        // named raw file in this package is used.
        var sound = pushMessage.getString("gcm.n.sound2")
        if (TextUtils.isEmpty(sound)) {
            sound = pushMessage.getString("gcm.n.sound")
        }
        val soundUri = if (TextUtils.isEmpty(sound)) {
            null
        } else if ("default".equals(sound) || resources.getIdentifier(sound, "raw", packageName1) == 0) {
            RingtoneManager.getDefaultUri(2)
        } else {
            Uri.parse("android.resource://" + packageName1 + "/raw/" + sound)
        }
        if (soundUri != null) {
            builder.setSound(soundUri)
        }
        // Tap target order is an explicit click action limited to this package, then a view intent
        // for the Android link or the generic link, then the app's launch intent. When none of
        // these resolves, the notification has no content intent.
        val clickAction = pushMessage.getString("gcm.n.click_action")
        val intent = if (!TextUtils.isEmpty(clickAction)) {
            Intent(clickAction)
                .apply { this.setPackage(packageName1) }
                .apply { this.setFlags(268435456) }
        } else {
            var link = pushMessage.getString("gcm.n.link_android")
            if (TextUtils.isEmpty(link)) {
                link = pushMessage.getString("gcm.n.link")
            }
            val parse = if (!TextUtils.isEmpty(link)) {
                Uri.parse(link)
            } else {
                null
            }
            if (parse != null) {
                Intent(Intent.ACTION_VIEW)
                    .apply { this.setPackage(packageName1) }
                    .apply { this.setData(parse) }
            } else {
                val launchIntentForPackage = packageManager1.getLaunchIntentForPackage(packageName1)
                if (launchIntentForPackage == null) {
                    Log.w("FirebaseMessaging", "No activity found to launch app")
                }
                launchIntentForPackage
            }
        }
        val activity = if (intent == null) {
            null
        } else {
            intent.addFlags(67108864)
            val extras = pushMessage.data
            // Copies the message data without keys starting with google.c., gcm.n. or
            // gcm.notification., so the launched activity receives only the remaining payload
            // keys.
            val bundle2 = Bundle(extras)
            for (key in extras.keySet()) {
                if (key.startsWith("google.c.") || key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                    bundle2.remove(key)
                }
            }
            intent.putExtras(bundle2)
            if (pushMessage.hasFlag("google.c.a.e")) {
                intent.putExtra("gcm.n.analytics_data", pushMessage.toDataBundle())
            }
            // Each PendingIntent takes a new request code from the shared counter, so intents from
            // earlier notifications are not matched and reused. The flag value differs from API 23
            // on.
            PendingIntent.getActivity(context, MessagingIds.counter.incrementAndGet(), intent, if (Build.VERSION.SDK_INT >= 23) 1140850688 else 1073741824)
        }
        builder.contentIntent = activity
        // Only when the google.c.a.e flag is set, dismissing the notification broadcasts a receive
        // intent to this package that wraps a dismiss intent carrying the message data.
        val broadcast: PendingIntent? = if (pushMessage.hasFlag("google.c.a.e")) PendingIntent.getBroadcast(
            context, MessagingIds.counter.incrementAndGet(), Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(pushMessage.toDataBundle()).let {
                Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()).putExtra("wrapped_intent", it) },
            if (Build.VERSION.SDK_INT >= 23) 1140850688 else 1073741824
        ) else null
        if (broadcast != null) {
            builder.notification.deleteIntent =
                broadcast
        }
        // Color comes from the message, and otherwise from the manifest color resource. An
        // unparsable string or a missing resource leaves the builder's color unset.
        val colorValue = pushMessage.getString("gcm.n.color")
        var color: Int? = null
        if (!TextUtils.isEmpty(colorValue)) {
            try {
                color = Color.parseColor(colorValue)
            } catch (e6: IllegalArgumentException) {
                Log.w(
                    "FirebaseMessaging",
                    "Color is invalid: $colorValue. Notification will use default color."
                )
            }
        }
        if (color == null) {
            val colorRes = bundle.getInt("com.google.firebase.messaging.default_notification_color", 0)
            if (colorRes != 0) {
                try {
                    color = ColorResources.getColor(context, colorRes)
                } catch (e8: Resources.NotFoundException) {
                    Log.w(
                        "FirebaseMessaging",
                        "Cannot find the color resource referenced in AndroidManifest."
                    )
                }
            }
        }
        if (color != null) {
            builder.color = color
        }
        // Sets flag 16 on the builder only when the message is not marked sticky, and clears it
        // otherwise.
        builder.setFlag(16, !pushMessage.hasFlag("gcm.n.sticky"))
        builder.localOnly = pushMessage.hasFlag("gcm.n.local_only")
        val ticker = pushMessage.getString("gcm.n.ticker")
        if (ticker != null) {
            builder.notification.tickerText = NotificationBuilder.boldText(ticker)
        }
        // Out-of-range values are logged and dropped rather than clamped: priority outside -2..2,
        // visibility outside -1..1, or a negative count. For example, priority 3 leaves the
        // builder's priority untouched.
        var priority: Int? = pushMessage.getInteger("gcm.n.notification_priority")
        if (priority != null && (priority < -2 || priority > 2)) {
            Log.w(
                "FirebaseMessaging",
                "notificationPriority is invalid $priority. Skipping setting notificationPriority."
            )
            priority = null
        }
        if (priority != null) {
            builder.priority = priority
        }
        var visibility: Int? = pushMessage.getInteger("gcm.n.visibility")
        if (visibility != null && (visibility < -1 || visibility > 1)) {
            Log.w(
                "NotificationParams",
                "visibility is invalid: $visibility. Skipping setting visibility."
            )
            visibility = null
        }
        if (visibility != null) {
            builder.visibility = visibility
        }
        var count: Int? = pushMessage.getInteger("gcm.n.notification_count")
        if (count != null && count < 0) {
            Log.w(
                "FirebaseMessaging",
                "notificationCount is invalid: $count. Skipping setting notificationCount."
            )
            count = null
        }
        if (count != null) {
            builder.number = count
        }
        val timestamp = pushMessage.getTimestamp()
        if (timestamp != null) {
            builder.showWhen = true
            builder.notification.`when` = timestamp
        }
        val vibratePattern = pushMessage.getVibratePattern()
        if (vibratePattern != null) {
            builder.notification.vibrate = vibratePattern
        }
        val lightSettings = pushMessage.getLightSettings()
        if (lightSettings != null) {
            val argb = lightSettings[0]
            val onMs = lightSettings[1]
            val offMs = lightSettings[2]
            val notification = builder.notification
            notification.ledARGB = argb
            notification.ledOnMS = onMs
            notification.ledOffMS = offMs
            // The lowest flag bit is set only when both the on and off durations are nonzero, and
            // all other flag bits are kept. For example, 500 on and 0 off clears that bit.
            val showLights = if (!(onMs != 0 && offMs != 0)) 0 else 1
            notification.flags = showLights or (notification.flags and 1.inv())
        }
        // The three default flags combine as 1, 2 and 4, so sound plus light settings gives 5.
        var defaults = if (pushMessage.hasFlag("gcm.n.default_sound")) 1 else 0
        if (pushMessage.hasFlag("gcm.n.default_vibrate_timings")) {
            defaults = defaults or 2
        }
        builder.setDefaults(if (pushMessage.hasFlag("gcm.n.default_light_settings")) defaults or 4 else defaults)
        // Without a tag, each notification gets an uptime-based tag, so it does not replace
        // earlier ones. A shared tag with id 0 makes a later notification replace the earlier one.
        val tag = pushMessage.getString("gcm.n.tag")
        val str = if (TextUtils.isEmpty(tag)) {
            "FCM-Notification:" + SystemClock.uptimeMillis()
        } else {
            tag
        }
        // Waits at most 5 seconds for the image. On success the image becomes the large icon and a
        // big-picture style is set after the big-text one. A failure, timeout or interruption
        // posts the notification without the image.
        if (imageDownload != null) {
            try {
                val bitmap = Tasks.await(
                    Preconditions.checkNotNull(imageDownload.task),
                    5L,
                    TimeUnit.SECONDS
                ) as Bitmap?
                builder.setLargeIcon(bitmap)
                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                bigPictureStyle.bigPicture(bitmap)
                bigPictureStyle.bigLargeIcon(null)
                builder.setStyle(bigPictureStyle)
            } catch (e9: ExecutionException) {
                Log.w(
                    "FirebaseMessaging",
                    "Failed to download image: " + e9.cause
                )
            } catch (e10: InterruptedException) {
                Log.w(
                    "FirebaseMessaging",
                    "Interrupted while downloading image, showing notification without it"
                )
                imageDownload.close()
                // Restores the interrupt status that the catch consumed, so code further up the
                // stack can still see it.
                Thread.currentThread().interrupt()
            } catch (e11: TimeoutException) {
                Log.w(
                    "FirebaseMessaging",
                    "Failed to download image in time, showing notification without it"
                )
                imageDownload.close()
            }
        }
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Showing notification")
        }
        ((this.slotC as Context).getSystemService("notification") as NotificationManager).notify(str, 0, builder.build())
        return true
    }

    /**
     * Builds the returned i from the request and one of two inputs. When this is a binder process
     * and its service is connected, it passes only the config in slotB. Otherwise it passes the
     * value j_2.a derives from the options in slotD, the context in slotC and the config in slotB.
     */
    public fun sendRequest(request: BaseRequest): i {
        val binderProcess = (this.slotB as HttpConfigInfo).isBinderProcess()
        var useService = false
        if (binderProcess) {
            val manager = c_2.a
            // wait for the bound HTTP service, checking up to 10 times
            val connected = synchronized(manager) {
                if (manager.a == null) {
                    manager.a().sendEmptyMessage(100)
                    var bound = false
                    for (count in 0 until 10) {
                        if (manager.a != null) {
                            bound = true
                            break
                        }
                        try {
                            val lock = d_2.e
                            synchronized(lock) {
                                (lock as java.lang.Object).wait(300L)
                            }
                        } catch (e: InterruptedException) {
                            // An interrupt is logged, and polling continues with the next round.
                            LogUtil.error("HttpServiceManager", "InterruptedException")
                        }
                        LogUtil.info("HttpServiceManager", "httpService sleep, count = $count")
                    }
                    if (!bound) {
                        LogUtil.info("HttpServiceManager", "httpService wait connect times over max times : 10")
                    }
                    bound
                } else {
                    true
                }
            }
            if (connected) {
                useService = true
            }
        }
        if (useService) {
            return i(null, request, this.slotB as HttpConfigInfo)
        }
        return i(
            j_2.a(
                slotD as HttpRequestOptions,
                slotC as Context,
                slotB as HttpConfigInfo,
            ),
            request,
            null,
        )
    }

    /**
     * Kind 9 copies the chosen place's id into the field hint and its name into the field text,
     * then dismisses the popup in slotC. Any other kind sends the vehicle in slotC to the
     * dashboard view model's navigation event, then dismisses the popup in slotD.
     */
    override fun onItemClick(item: ItemState) {
        when (this.kind) {
            9 -> {
                val it = this.slotB as PlaceModel
                val idPlace: Number? = it.idPlace
                val settingsEditField = this.slotD as SettingsEditField
                if (idPlace != null) {
                    val pnum = idPlace.toLong()
                    settingsEditField.hint?.set(pnum.toString())
                }
                val name = it.name
                if (name != null) {
                    settingsEditField.text.set(name)
                }
                (this.slotC as PopupWindow).dismiss()
            }
            else -> {
                val viewModel = (this.slotB as DashboardFragment).viewModel
                val car = this.slotC as VehicleProfile
                val vehicleId = car.vehicleId
                // A vehicleId of 0 or less counts as unset, and resolveCarId supplies the id
                // instead. For example, id 0 sends the resolved id, while id 42 sends 42.
                val l = if (vehicleId > 0) vehicleId else null
                val l2 = l ?: viewModel.resolveCarId()
                viewModel.navigateEvent.send(l2)
                (this.slotD as PopupWindow).dismiss()
            }
        }
    }

    /**
     * Accepts tag sizes 10 through 16 and stores them in slotC for buildCmacParameters; 9 or 17
     * throws.
     */
    @Throws(GeneralSecurityException::class)
    public fun setTagSize(size: Int) {
        if (size < 10 || 16 < size) {
            throw GeneralSecurityException("Invalid tag size for AesCmacParameters: $size")
        }
        this.slotC = Integer.valueOf(size)
    }

    /**
     * Accepts only 16 or 32 and stores the value in slotB. The error message reports the size in
     * bits, so 24 is reported as 192.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    public fun setKeySize(size: Int) {
        if (size != 16 && size != 32) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
                    size * 8,
                )
            )
        }
        this.slotB = Integer.valueOf(size)
    }
}
