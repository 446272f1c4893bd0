/*
 * Content properties are forwarded to a NotificationCompat.Builder as soon as they are set.
 * Platform fields (icon, ticker, lights, flags) are collected on a bare Notification and copied
 * onto the builder only in build(). Those fields must therefore be filled before build().
 * BigTextLayout writes its text through to the style in the same way.
 */
package app.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat

/**
 * NotificationCompat.Builder as the push code writes it: properties for the content, and the
 * notification's own fields (icon, ticker, lights ...) set on [notification], applied by [build].
 */
class NotificationBuilder(context: Context, channelId: String?) {
    private val builder = NotificationCompat.Builder(context, channelId ?: "")

    /** Holds the fields written directly (icon, ticker, delete intent, when, vibrate, lights, flags). */
    val notification = Notification()

    /**
     * Each setter stores the value and forwards it to the builder at once; the getter only returns
     * what was last set.
     */
    var contentTitle: CharSequence? = null
        set(value) { field = value; builder.setContentTitle(value) }
    var contentText: CharSequence? = null
        set(value) { field = value; builder.setContentText(value) }
    var contentIntent: PendingIntent? = null
        set(value) { field = value; builder.setContentIntent(value) }
    var color: Int = 0
        set(value) { field = value; builder.setColor(value) }
    var localOnly: Boolean = false
        set(value) { field = value; builder.setLocalOnly(value) }
    var priority: Int = 0
        set(value) { field = value; builder.setPriority(value) }
    var visibility: Int = 0
        set(value) { field = value; builder.setVisibility(value) }
    var number: Int = 0
        set(value) { field = value; builder.setNumber(value) }
    var showWhen: Boolean = false
        set(value) { field = value; builder.setShowWhen(value) }

    /**
     * Sets or clears the bits of flag. For example, flags 0x10 with setFlag(0x2, true) gives 0x12,
     * and then setFlag(0x10, false) gives 0x2.
     */
    fun setFlag(flag: Int, on: Boolean) {
        notification.flags = if (on) notification.flags or flag else notification.flags and flag.inv()
    }

    fun setStyle(style: NotificationCompat.Style?) = apply { builder.setStyle(style) }
    fun setSound(sound: Uri?) = apply { builder.setSound(sound) }
    fun setDefaults(defaults: Int) = apply { builder.setDefaults(defaults) }
    fun setLargeIcon(icon: Bitmap?) = apply { builder.setLargeIcon(icon) }

    /**
     * The when value is copied only if it is non-zero, and lights only if the colour or on-time is
     * non-zero. The collected flags are OR-ed into the built notification, so they add to the
     * builder's own flags and never clear any.
     */
    fun build(): Notification {
        builder.setSmallIcon(notification.icon)
        notification.tickerText?.let { builder.setTicker(it) }
        notification.deleteIntent?.let { builder.setDeleteIntent(it) }
        if (notification.`when` != 0L) builder.setWhen(notification.`when`)
        notification.vibrate?.let { builder.setVibrate(it) }
        if (notification.ledARGB != 0 || notification.ledOnMS != 0) builder.setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
        return builder.build().also { it.flags = it.flags or notification.flags }
    }

    companion object {
        /** Texts longer than 5120 characters are cut, as NotificationCompat does. */
        @JvmStatic
        fun limitCharSequenceLength(text: CharSequence?): CharSequence? =
            if (text != null && text.length > 5120) text.subSequence(0, 5120) else text

        /**
         * This only trims text to the same 5120-character limit; it adds no bold styling.
         */
        @JvmStatic
        fun boldText(text: CharSequence?): CharSequence? = limitCharSequenceLength(text)
    }
}

/** NotificationCompat.BigTextStyle with its text as a property. */
class BigTextLayout : NotificationCompat.BigTextStyle() {
    /**
     * Assigning text calls bigText on the style immediately.
     */
    var text: CharSequence? = null
        set(value) { field = value; bigText(value) }
}
