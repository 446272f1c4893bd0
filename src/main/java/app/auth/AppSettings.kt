/*
 * Keeps per-install and per-user settings, each cached in a field that is backed by a key in the
 * private "SettingsProvider" shared preferences. Getters fill a null field from preferences on
 * first read. Some getters also reload a blank or zero field. Setters update the field, then write
 * or remove the key with apply(). Car box info and capabilities are stored as Gson JSON strings.
 * Device GUIDs go to a separate secure store, keyed by the signed-in user. Fields marked @JvmField
 * can also be assigned directly, which changes only the in-memory value and writes nothing.
 */
package app.auth

import activityutil.ActivityUtils
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import capabilities.CarCapabilities
import carbox.ActiveCar
import com.google.gson.Gson
import logging.AppLogger
import securestorage.SecurePrefsFactory
import securestorage.StorageKey
import securestorage.StorageKeyFactory
import session.SessionHolder
import textutil.removeNonAlphanumeric
import java.util.Locale
import java.util.UUID

class AppSettings(private val context: Context, private val gson: Gson) {
    @JvmField
    var accessTokenExpiration: Long? = null
    @JvmField
    var activeCarBoxInfo: ActiveCar? = null
    private var activeCarCapabilities: CarCapabilities? = null
    private var activeCarId: Long? = null
    private var activeCarKeylessAllowed: Boolean? = null
    @JvmField
    var activeCarName: String? = null
    private var activeCarNeedsInspection: Boolean? = null
    private var backgroundEnabled: Boolean? = null
    @JvmField
    var carPhotoCount: Int? = null
    @JvmField
    var carVersionCode: Int? = null
    @JvmField
    var carYearCount: Int? = null
    @JvmField
    var currentPhotoSet: Long? = null
    @JvmField
    var installId: String? = null
    private var lastReportedVersion: String? = null
    @JvmField
    var lastSyncToken: String? = null
    @JvmField
    var mobileDeviceGuid: String? = null

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file is opened on the first getPrefs call.
     */
    private val settingsPrefs: SharedPreferences by lazy {
        this.context.getSharedPreferences("SettingsProvider", 0)
    }
    @JvmField
    var pushId: String? = null
    @JvmField
    var legacyMobileDeviceGuid: String? = null

    /**
     * Built once, on first use. SessionHolder.prepare runs first. On API 23+ the key comes from
     * StorageKeyFactory; below that, a StorageKey is built from the alias alone. Any exception is
     * logged, and the plain "SecureSettingsProviderFallback" file is used instead. Since lazy
     * caches whichever store was returned, the secure store is not retried in this instance.
     */
    private val securePrefsUnsecure: SharedPreferences by lazy {
        try {
            val sessionHolder = SessionHolder(context.applicationContext)

            sessionHolder.prepare()

            val keyValue = if (Build.VERSION.SDK_INT >= 23) {
                StorageKeyFactory.build(sessionHolder)
            } else {
                StorageKey(sessionHolder.keyAlias, null)
            }

            SecurePrefsFactory.create(context, keyValue)
        } catch (exception: java.lang.Exception) {
            AppLogger.errorWithCause(exception, "Failed to get secure preferences, falling back to unsecure")
            context.getSharedPreferences("SecureSettingsProviderFallback", 0)
        }
    }

    /**
     * Gson returns null for a null JSON string, so a missing key leaves the field null and the
     * next call reads preferences again.
     */
    fun getActiveCarBoxInfo(): ActiveCar? {
        if (this.activeCarBoxInfo == null) {
            val string = getPrefs().getString("ActiveCarBoxInfo", null)
            this.activeCarBoxInfo = this.gson.fromJson(string, ActiveCar::class.java)
        }
        return this.activeCarBoxInfo
    }

    fun getActiveCarCapabilities(): CarCapabilities? {
        if (this.activeCarCapabilities == null) {
            val string = getPrefs().getString("ActiveCarCapabilities", null)
            this.activeCarCapabilities = this.gson.fromJson(string, CarCapabilities::class.java)
        }
        return this.activeCarCapabilities
    }

    /**
     * Treats 0 as "no car". A null or 0 field is reloaded only if the key exists. If the stored
     * value is also 0, the field is reset to null, so callers never see 0.
     */
    fun getActiveCarId(): Long? {
        val current = this.activeCarId
        if ((current == null || current == 0L) && getPrefs().contains("ActiveCarId")) {
            this.activeCarId = getPrefs().getLong("ActiveCarId", 0L)
        }
        val loaded = this.activeCarId
        if (loaded != null && loaded == 0L) {
            this.activeCarId = null
        }
        return this.activeCarId
    }

    /** Whether the user granted precise location, which the BLE scan for the key box needs. */
    fun isLocationPermissionGranted(): Boolean = androidx.core.content.ContextCompat.checkSelfPermission(
        context, android.Manifest.permission.ACCESS_FINE_LOCATION
    ) == android.content.pm.PackageManager.PERMISSION_GRANTED

    fun getActiveCarNeedsInspection(): Boolean? {
        if (this.activeCarNeedsInspection == null && getPrefs().contains("ActiveCarNeedsInspection")) {
            this.activeCarNeedsInspection = getPrefs().getBoolean("ActiveCarNeedsInspection", false)
        }
        return this.activeCarNeedsInspection
    }

    fun getAppVersionName(): String? {
        return this.context.packageManager.getPackageInfo(this.context.packageName, 0).versionName
    }

    /**
     * A missing key defaults to true; after the first read the cached value is used.
     */
    fun isBackgroundEnabled(): Boolean {
        if (this.backgroundEnabled == null) {
            this.backgroundEnabled = getPrefs().getBoolean("BackgroundEnabled", true)
        }
        return this.backgroundEnabled == true
    }

    /**
     * A blank id counts as missing. First the stored id is tried; if that is also null or blank, a
     * random UUID is generated and persisted, so later launches reuse it.
     */
    fun getInstallId(): String {
        var str = this.installId
        if (str == null || str.isBlank()) {
            this.installId = getPrefs().getString("InstallId", null)
        }
        str = this.installId
        if (str == null || str.isBlank()) {
            this.installId = UUID.randomUUID().toString()
            getPrefs().edit().putString("InstallId", this.installId).apply()
        }
        val it = this.installId
        return it ?: ""
    }

    fun getPrefs(): SharedPreferences {
        return this.settingsPrefs
    }

    fun getSecurePrefs(): SharedPreferences = securePrefsUnsecure

    /**
     * The signed-in user's GUID, kept as lastSyncToken. Setting it loads that user's device GUID
     * from the secure preferences, where setMobileDeviceGuid stores it.
     */
    var currentUserGuid: String?
        get() = lastSyncToken
        set(value) {
            // The device GUID is looked up under the same key suffix that setMobileDeviceGuid
            // builds: the cleaned value, first character title-cased, then trimmed. For example, a
            // cleaned "ab12" gives "MobileDeviceGUID_Ab12". A null user skips the lookup and
            // clears mobileDeviceGuid.
            lastSyncToken = value
            val keySuffix = removeNonAlphanumeric(value)
                ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ENGLISH) else it.toString() }
                ?.trim()
            mobileDeviceGuid = if (value == null) null else securePrefsUnsecure.getString("MobileDeviceGUID_" + keySuffix, null)
        }

    /** The OpenID client id the app signs in with (the one LoginAuthObserver authorizes). */
    fun getClientId(): String = "YOUR_CLIENT_ID"

    fun getActiveCarKeylessAllowed(): Boolean? {
        // Loaded only when the key exists; a missing key stays null.
        if (this.activeCarKeylessAllowed == null && getPrefs().contains("ActiveCarKeylessAllowed")) {
            this.activeCarKeylessAllowed = getPrefs().getBoolean("ActiveCarKeylessAllowed", false)
        }
        return this.activeCarKeylessAllowed
    }

    /**
     * Write-through: the cache and the stored key change together.
     */
    fun setBackgroundEnabled(value: Boolean) {
        this.backgroundEnabled = value
        getPrefs().edit().putBoolean("BackgroundEnabled", value).apply()
    }

    /**
     * Forgets what belongs to the signed-in user (active car and its settings, token expiries,
     * photo set). The install id, push id and app-wide switches stay.
     */
    fun clearUserData() {
        // Clears the fields directly, without calling setActiveCarId, so ActivityUtils.restart is
        // not called here. Per-user GUIDs stay in the secure store, so setting currentUserGuid
        // again later restores that user's device GUID.
        activeCarId = null
        activeCarName = null
        activeCarBoxInfo = null
        activeCarCapabilities = null
        activeCarNeedsInspection = null
        activeCarKeylessAllowed = null
        accessTokenExpiration = null
        currentPhotoSet = null
        lastSyncToken = null
        mobileDeviceGuid = null
        // All keys are removed in one editor and committed with a single apply();
        // RefreshTokenExpiration has no field and is only removed from storage.
        getPrefs().edit().apply {
            for (key in listOf("ActiveCarId", "ActiveCarName", "ActiveCarBoxInfo", "ActiveCarCapabilities",
                    "ActiveCarNeedsInspection", "ActiveCarKeylessAllowed", "AccessTokenExpiration",
                    "RefreshTokenExpiration", "CurrentPhotoSet")) {
                remove(key)
            }
        }.apply()
    }

    /**
     * A missing key leaves pushId null, so preferences are read again on each call until a value
     * is set.
     */
    fun getPushId(): String? {
        if (this.pushId == null) {
            this.pushId = getPrefs().getString("PushID", null)
        }
        return this.pushId
    }

    /**
     * The field keeps the value as given, but null or non-positive values remove the stored key.
     * For example, 0 stays 0 in memory, yet nothing is persisted.
     */
    fun setAccessTokenExpiration(value: Long?) {
        this.accessTokenExpiration = value
        if (value != null && value > 0) {
            getPrefs().edit().putLong("AccessTokenExpiration", value).apply()
        } else {
            getPrefs().edit().remove("AccessTokenExpiration").apply()
        }
    }

    fun setActiveCarBoxInfo(value: ActiveCar?) {
        if (value == null) {
            this.activeCarBoxInfo = null
            getPrefs().edit().remove("ActiveCarBoxInfo").apply()
        } else {
            this.activeCarBoxInfo = value
            getPrefs().edit().putString("ActiveCarBoxInfo", this.gson.toJson(value)).apply()
        }
    }

    fun setActiveCarCapabilities(value: CarCapabilities?) {
        if (value == null) {
            this.activeCarCapabilities = null
            getPrefs().edit().remove("ActiveCarCapabilities").apply()
        } else {
            this.activeCarCapabilities = value
            getPrefs().edit().putString("ActiveCarCapabilities", this.gson.toJson(value)).apply()
        }
    }

    fun setActiveCarId(value: Long?) {
        // Both sides treat 0 as null, since getActiveCarId never returns 0. Current null and value
        // 0 compare equal, so no restart happens; current 5 and value 7 differ, so restart is
        // called. The restart is called before the new id is stored.
        if (getActiveCarId() != value?.takeIf { it != 0L }) {
            ActivityUtils.restart(this.context)
        }
        // Clearing the car also clears its name, box info, capabilities, inspection flag and
        // keyless flag through their setters, so both the cached fields and the stored keys go.
        if (value == null || value == 0L) {
            this.activeCarId = null
            setActiveCarName(null)
            setActiveCarBoxInfo(null)
            setActiveCarCapabilities(null)
            setActiveCarNeedsInspection(null)
            setActiveCarKeylessAllowed(null)
            getPrefs().edit().remove("ActiveCarId").apply()
            return
        }
        this.activeCarId = value
        getPrefs().edit().putLong("ActiveCarId", value).apply()
    }

    /**
     * The same value as the cached one skips the write. A field still null because nothing was
     * loaded yet does not match, so the value is written.
     */
    fun setActiveCarKeylessAllowed(b: Boolean?) {
        if (b == null) {
            this.activeCarKeylessAllowed = null
            getPrefs().edit().remove("ActiveCarKeylessAllowed").apply()
        } else if (b == this.activeCarKeylessAllowed) {
        } else {
            this.activeCarKeylessAllowed = b
            getPrefs().edit().putBoolean("ActiveCarKeylessAllowed", b).apply()
        }
    }

    fun setActiveCarName(value: String?) {
        if (value == null) {
            this.activeCarName = null
            getPrefs().edit().remove("ActiveCarName").apply()
        } else {
            this.activeCarName = value
            getPrefs().edit().putString("ActiveCarName", value).apply()
        }
    }

    fun setActiveCarNeedsInspection(bool: Boolean?) {
        if (bool == null) {
            this.activeCarNeedsInspection = null
            getPrefs().edit().remove("ActiveCarNeedsInspection").apply()
        } else if (bool == this.activeCarNeedsInspection) {
        } else {
            this.activeCarNeedsInspection = bool
            getPrefs().edit().putBoolean("ActiveCarNeedsInspection", bool).apply()
        }
    }

    /**
     * Logs every call, including no-ops. An equal value returns before any preference write.
     */
    fun setCurrentPhotoSet(value: Long?) {
        AppLogger.debug("currentPhotoSet set(" + value + ")")
        if (this.currentPhotoSet == value) {
            return
        }
        this.currentPhotoSet = value
        if (value != null) {
            getPrefs().edit().putLong("CurrentPhotoSet", value).apply()
        } else {
            getPrefs().edit().remove("CurrentPhotoSet").apply()
        }
    }

    /**
     * Falls back to the stored value without caching it in the field.
     */
    fun getLastReportedVersion(): String? = lastReportedVersion ?: getPrefs().getString("LastReportedVersion", null)

    /**
     * Null only clears the field; the stored key stays, so getLastReportedVersion then returns the
     * stored value again.
     */
    fun setLastReportedVersion(value: String?) {
        this.lastReportedVersion = value
        if (value != null) {
            getPrefs().edit().putString("LastReportedVersion", value).apply()
        }
    }

    /**
     * Stored in the secure store, not in getPrefs, under the per-user key that the currentUserGuid
     * setter reads.
     */
    fun setMobileDeviceGuid(userGuid: String, mobileDeviceGuid: String) {
        AppLogger.debug("setMobileDeviceGuid(userGuid: " + userGuid + ")")
        this.mobileDeviceGuid = mobileDeviceGuid
        if (this.mobileDeviceGuid != null) {
            val editor = securePrefsUnsecure.edit()
            // Per-user key: cleaned user GUID with its first letter capitalized
            val keySuffix = removeNonAlphanumeric(userGuid)
                ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ENGLISH) else it.toString() }
                ?.trim()
            editor.putString("MobileDeviceGUID_" + keySuffix, mobileDeviceGuid).apply()
        }
    }

    /**
     * Null clears the field but leaves any stored PushID in place.
     */
    fun setPushId(value: String?) {
        this.pushId = value
        if (value != null) {
            getPrefs().edit().putString("PushID", value).apply()
        }
    }

    /**
     * Has no in-memory field; only the stored key is set or removed, with the same rule that null
     * or non-positive values remove it.
     */
    fun setRefreshTokenExpiration(value: Long?) {
        if (value != null && value > 0) {
            getPrefs().edit().putLong("RefreshTokenExpiration", value).apply()
        } else {
            getPrefs().edit().remove("RefreshTokenExpiration").apply()
        }
    }
}
