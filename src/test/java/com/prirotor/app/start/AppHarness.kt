package com.prirotor.app.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Starts the app as the launcher does and reads its screen (the start command and the tests). */
object AppHarness {
    /**
     * The launcher intent, resolved from the manifest as Android does (Robolectric has created the
     * manifest's Application, PrirotorApp, already), and its activity started.
     */
    fun launch(): ActivityController<out Activity> {
        // A new process in each test: the app's database singleton of an earlier test is dropped.
        com.prirotor.app.repository.AppDatabase.instance = null
        // ... and FileProvider's roots, which it keeps from the first process's data folder.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("the manifest names no launcher activity")
        val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activity, intent).setup()
    }

    /** Lets the main looper and the app's background work run until [done] or [millis] pass. */
    fun settle(millis: Long = 3000, done: () -> Boolean = { false }) {
        val looper = shadowOf(Looper.getMainLooper())
        var waited = 0L
        while (waited < millis && !done()) {
            looper.idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            waited += 50
        }
        looper.idle()
    }

    /** The first view in [view]'s tree (itself included) that passes [test]. */
    fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
        else -> null
    }

    /** Every view in [view]'s tree (itself included) that passes [test]. */
    fun findAll(view: View, test: (View) -> Boolean): List<View> =
        listOfNotNull(view.takeIf(test)) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { findAll(g.getChildAt(it), test) } }.orEmpty())

    /** The first text view in [view]'s tree that shows [text]. */
    fun findText(view: View, text: String): View? = find(view) { (it as? TextView)?.text?.toString() == text }

    /** The view that takes the tap on [view]: itself or the nearest parent with a click listener. */
    fun tapTarget(view: View): View = generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }

    fun visibleTexts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visibleTexts(g.getChildAt(it)) } }
        return listOfNotNull(own) + children.orEmpty()
    }

    fun savePng(view: View, file: File): File {
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
