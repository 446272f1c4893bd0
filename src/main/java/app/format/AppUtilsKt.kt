/*
 * Extension helpers for Android UI code: building delimited and coloured text, drawing tinted
 * drawable resources into cached bitmaps, debouncing an event into LiveData, walking view
 * hierarchies, placing popups, rounding and parsing numbers, and rendering bundles and maps as
 * strings. The text builders share one rule: a delimiter is written only when the builder already
 * holds non-blank text. getCachedBitmap tints through tintDrawable and stores its results in
 * bitmapCache. The asString helpers build their output through appendDelimited.
 */
package app.format


import androidx.databinding.Observable
import W.FunctionCallback


import app.ui.event.Event

import app.logging.AppLogger

import androidx.appcompat.content.res.AppCompatResources

import app.maps.GeoPoint

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer


import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keyed first by drawable resource id, then by tint colour resource id; bitmaps are held weakly,
 * so a cleared reference just causes a redraw on the next lookup.
 */
internal val bitmapCache = HashMap<Int, HashMap<Int, WeakReference<Bitmap?>?>?>()

internal fun Observable.registerCallback(callback: (Any?) -> Any?): Observable.OnPropertyChangedCallback =
    FunctionCallback(callback).also { addOnPropertyChangedCallback(it) }

internal fun SpannableStringBuilder.appendSpan(context: Context, text: SpannableString, delimiter: String,
    @ColorRes colorResId: Int?) {
    // No leading delimiter on an empty or blank builder: appending "a" then "b" with ", " gives
    // "a, b".
    if (!this.isBlank()) {
        this.append(delimiter)
    }
    // A null or 0 colour leaves the text unstyled; otherwise the span covers the whole passed
    // SpannableString, so the caller's object is changed too.
    if (colorResId != null && colorResId != 0) {
        text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorResId)), 0, text.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    this.append(text)
}

internal fun StringBuilder.appendDelimited(text: CharSequence, delimiter: String) {
    if (!this.isBlank()) {
        this.append(delimiter)
    }
    this.append(text)
}

internal fun SpannableStringBuilder.appendText(context: Context, text: SpannableString, delimiter: String) =
    appendSpan(context, text, delimiter, null)

internal fun Location.toLatLng() = GeoPoint(this.latitude, this.longitude)

internal fun getCachedBitmap(@DrawableRes resId: Int, context: Context, tintColorId: Int): Bitmap? {
    val existingMap = bitmapCache[resId] ?: HashMap()
    var bitmap: Bitmap? = null
    // A hit needs the weak reference to still be alive; otherwise the drawable is loaded, tinted
    // and drawn again.
    if (existingMap.containsKey(tintColorId) && existingMap[tintColorId]?.get() != null) {
        bitmap = existingMap[tintColorId]?.get()
    } else {
        val drawable =
            AppCompatResources.getDrawable(context, resId)?.let { tintDrawable(tintColorId, context, it) }
        // When the resource yields no drawable, a reference to null is stored, so later calls miss
        // and retry the load.
        if (drawable != null) {
            // Bitmap and bounds both use the drawable's intrinsic size, so the whole drawable is
            // drawn at 1:1.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            bitmap = createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight)
            val canvas = Canvas(bitmap)
            drawable.draw(canvas)
        }
        existingMap.put(tintColorId, WeakReference(bitmap))
        bitmapCache[resId] = existingMap
    }
    return bitmap
}

// Re-emits the source's value only once it has stayed unchanged for the timeout.
internal fun <T> Event<T>.asLiveData(): MediatorLiveData<T> {
    val timeoutMillis = 1000L
    val result = MediatorLiveData<T>()
    var job: Job? = null
    // Each new source value cancels the pending job and restarts the wait; emissions at 0, 400 and
    // 900 ms produce one update near 1900 ms with the latest value.
    result.addSource(this) {
        job?.cancel()
        // Main dispatcher, because setting a LiveData value must happen on the main thread.
        job = CoroutineScope(Dispatchers.Main).launch {
            delay(timeoutMillis)
            result.value = this@asLiveData.value
        }
    }
    return result
}

/**
 * Depth-first, checking each child before its subtree; subclasses match, and the receiver itself
 * is never tested.
 */
internal fun ViewGroup.findChildByClass(childClass: Class<*>): View? {
    for (i in 0 until this.childCount) {
        val child = this.getChildAt(i)
        if (childClass.isAssignableFrom(child.javaClass)) {
            return child
        }
        if (child is ViewGroup) {
            val result = child.findChildByClass(childClass)
            if (result != null) {
                return result
            }
        }
    }
    return null
}

/**
 * Searches upward: the parent's whole subtree is checked with findViewById, then the
 * grandparent's, and so on, ending with null at a group without a ViewGroup parent.
 */
internal fun ViewGroup?.findDescendantById(@IdRes id: Int): View? {
    return if (this == null || this.parent == null) null else {
        val parent = this.parent as? ViewGroup
        val result = parent?.findViewById<View>(id)
        return result ?: parent.findDescendantById(id)
    }
}

/**
 * Returns the nearest ancestor that is a CoordinatorLayout or a subclass; a parent that is not a
 * View ends the walk with null.
 */
internal fun View?.findCoordinatorParent(): ViewParent? {
    if (this == null) {
        return null
    } else if (this.parent == null) {
        return null
    } else if (CoordinatorLayout::class.java.isAssignableFrom(this.parent.javaClass)) {
        return this.parent
    } else {
        return (this.parent as? View)?.findCoordinatorParent()
    }
}

internal fun ActivityInfo.getAppLabel(context: Context): CharSequence {
    return try {
        val appInfo = context.packageManager.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA)
        context.packageManager.getApplicationLabel(appInfo)
    } catch (e: PackageManager.NameNotFoundException) {
        // Unknown package: falls back to the activity's non-localized label, then the package
        // name.
        this.nonLocalizedLabel ?: this.packageName
    }
}

internal fun FragmentActivity.hideKeyboard() {
    // With no focused view there is no window token to pass, so nothing is hidden.
    val focusedView = this.currentFocus
    if (focusedView != null) {
        (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            focusedView.windowToken, 0)
    }
}

internal fun List<Any?>?.listsEqual(other: List<Any?>?): Boolean {
    if (this == null) {
        return other == null
    } else if (other == null) {
        return false
    } else if (other.size != this.size) {
        return false
    } else {
        return this.withIndex().all { other[it.index] == it.value }
    }
}

/**
 * A null result means either an argument was null or the function itself returned null.
 */
internal inline fun <T1, T2, R> letBoth(a: T1?, b: T2?, function: (v1: T1, v2: T2) -> R?): R? {
    return if (a != null && b != null) {
        function(a, b)
    } else {
        null
    }
}

internal inline fun <T1, T2, T3> letAll(a: T1?, b: T2?, c: T3?, function: (v1: T1, v2: T2, v3: T3) -> Unit) {
    if (a != null && b != null && c != null) {
        function(a, b, c)
    }
}

internal fun <T> MutableLiveData<T>.removeObserversFor(owner: LifecycleOwner, observer: Observer<in T>) {
    // Drops every observer tied to this owner, then registers the given one, so the owner ends
    // with exactly this observer.
    removeObservers(owner)
    observe(owner, observer)
}

internal fun Double.roundTo(digits: Int): Double {
    return if (digits < 0) {
        AppLogger.instance.e("Cannot round $this to $digits places")
        this
    } else {
        try {
            // valueOf goes through the double's decimal text, so 2.675.roundTo(2) gives 2.68; NaN
            // or infinity throw here and return the value unchanged.
            BigDecimal.valueOf(this).setScale(digits, RoundingMode.HALF_UP).toDouble()
        } catch (e: Exception) {
            AppLogger.instance.e("Failed to round $this to $digits places")
            this
        }
    }
}

/**
 * Any parse failure is logged and yields null: "12a" and " 5" both give null, since no trimming is
 * done.
 */
internal val String.asLongOrNull: Long? get()= try {this.toLong()}catch (e: Exception) {AppLogger.instance.e("Failed to parse $this as long"); null}

internal fun PopupWindow.showPopupNearAnchor(
    anchor: View,
    dropDownHeight: Int,
    gravity: Int,
    parentView: View?,
    dismissOnTap: Boolean
) {
    val anchorLocation = Rect()
    anchor.getGlobalVisibleRect(anchorLocation)
    val parentRect = Rect()
    parentView?.getGlobalVisibleRect(parentRect)
    // Offset from the edge the gravity names: END with parent width 1080 and anchor right 900
    // gives 180; gravities other than START, END, LEFT and RIGHT give 0.
    val xAxisOffset = when (gravity) {
        Gravity.END -> parentRect.width() - anchorLocation.right
        Gravity.START -> anchorLocation.left
        Gravity.LEFT -> anchorLocation.left
        Gravity.RIGHT -> parentRect.width() - anchorLocation.right
        else -> 0
    }
    // Anchors in the lower third of the parent get the popup above them, the rest below.
    if (anchorLocation.centerY() > parentRect.height() * 2 / 3) {
        // With BOTTOM gravity y counts up from the bottom, so parent bottom minus anchor top puts
        // the popup's bottom at the anchor's top; without dismissOnTap it is raised by a further
        // anchor height.
        this.showAtLocation(
            parentView, gravity or Gravity.BOTTOM, xAxisOffset,
            if (dismissOnTap) parentRect.bottom - anchorLocation.top + dropDownHeight
            else parentRect.bottom - anchorLocation.top + anchorLocation.height() + dropDownHeight
        )
    } else {
        // With TOP gravity y counts down from the top; dismissOnTap pulls the popup up by
        // dropDownHeight over the anchor, otherwise it is pushed that far below.
        this.showAtLocation(
            parentView, gravity or Gravity.TOP, xAxisOffset,
            if (dismissOnTap) anchorLocation.bottom - dropDownHeight else anchorLocation.bottom + dropDownHeight
        )
    }
}

fun tintDrawable(
    @ColorRes colorResId: Int,
    context: Context, drawable: Drawable
): Drawable {
    val wrapped = DrawableCompat.wrap(drawable)
    // mutate gives this drawable its own state, so the tint does not spread to other drawables
    // loaded from the same resource.
    val mutable = wrapped.mutate()
    // Colour 0 skips the tint but still returns the mutated wrapper.
    if (colorResId != 0) {
        DrawableCompat.setTint(mutable, ContextCompat.getColor(context, colorResId))
    }
    return mutable
}

fun Bundle?.asString(): String? {
    return this?.let {
        val result = StringBuilder()
        val keys = this.keySet()
        // Each entry becomes "key":"value" using the value's string form, unescaped; a null value
        // prints as "null" in quotes and an empty bundle gives "{}".
        keys.forEach { key ->
            result.appendDelimited("\"$key\":" + "\"${this[key]}\"", ",")
        }
        return result.insert(0, "{").append("}").toString()
    }
}

fun Map<*, *>?.asString(): String? {
    return this?.let {
        val result = StringBuilder()
        // Each entry is rendered by its own toString, comma-joined inside brackets; an empty map
        // gives "[]".
        this.entries.forEach { entry ->
            result.appendDelimited("$entry", ",")
        }
        return result.insert(0, "[").append("]").toString()
    }
}
